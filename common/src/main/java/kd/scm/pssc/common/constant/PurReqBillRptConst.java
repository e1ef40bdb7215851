/*
 * Filter field keys of the requirement summary view; every value ends in "field", e.g. "orgfield".
 */
package kd.scm.pssc.common.constant;

/**
 * 采购需求单汇总显示界面const
 */
public class PurReqBillRptConst {
	/**
	 * Organization filter field.
	 */
	public static final String ORG = "orgfield";
	public static final String REQ_DEPT = "reqdeptfield";
	public static final String APPLY_MAN = "applymanfield";
	public static final String MATERIAL = "materialfield";
	public static final String START_DATE = "startdatefield";
	public static final String END_DATE = "enddatefield";
	public static final String PROJECT = "projectfield";
}
