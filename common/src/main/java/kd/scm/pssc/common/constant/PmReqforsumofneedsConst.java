/*
 * Holds the field keys of the demand-summary query form; DT is the form key and the other
 * constants name its filter fields. AllProperty joins ten of these keys with ", " into one list,
 * e.g. "org, requireorg, querydept, …, reqpathsum". AllF7FIELDS gathers seven keys into an array.
 */
package kd.scm.pssc.common.constant;

/**
 * 汇总需求-界面Const
 * 
 */
public class PmReqforsumofneedsConst {

	/**
	 * Form key rather than a field key, so it appears in neither AllProperty nor AllF7FIELDS.
	 */
	public static final String DT = "pm_reqforsumofneeds";

	/** 报价组织 */
	public static final String ORG = "org";
	/** 需求组织 */
	public static final String REQUIREORG = "requireorg";
	/** 需求部门 */
	public static final String QUERYDEPT = "querydept";
	/** 业务类型 */
	public static final String BILLTYPE = "billtype";
	/** 申请日期开始 */
	public static final String APPLYDATE_STARTDATE = "applydate_startdate";
	/** 申请日期结束 */
	public static final String APPLYDATE_ENDDATE = "applydate_enddate";
	/** 申请人 */
	public static final String QUERYBIZUSER = "querybizuser";
	/** 物料 */
	public static final String QUERYMATERIAL = "querymaterial";
	/** 项目 */
	public static final String PROJECTITEM = "projectitem";
	/** 需求来源 */
	public static final String REQPATHSUM = "reqpathsum";
	/** 归集部门 */
	public static final String SUMDEPT = "sumdept";

	/** 所有单据属性 */
	public static final String AllProperty = ORG + ", " + REQUIREORG + ", " + QUERYDEPT + ", " + BILLTYPE
			+ ", " + APPLYDATE_STARTDATE + ", " + APPLYDATE_ENDDATE + ", " + QUERYBIZUSER + ", "
			+ QUERYMATERIAL + ", " + PROJECTITEM + ", " + REQPATHSUM;

	/** 原单F7属性 */
	public static final String[] AllF7FIELDS = new String[] { ORG, REQUIREORG, QUERYDEPT, QUERYMATERIAL,
			PROJECTITEM, REQPATHSUM, BILLTYPE };

}
