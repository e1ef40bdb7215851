package kd.scm.pssc.common.constant;

/**
 * 需求来源设置-单据Const
 * 
 */
public class PmReqpathsettingsConst {

	/** 需求来源 */
	public static final String REQKIND = "reqkind";

	/** 标识名 */
	public static final String DT = "pm_reqpathsettings";

	/** 单据id */
	public static final String ID = "id";
	/** 需求来源编码 */
	public static final String NUMBER = "number";
	/** 需求来源名称 */
	public static final String NAME = "name";
	/** 启用 */
	public static final String ENABLE = "enable";
	/** 使用组织 */
	public static final String ORG = "org";
	/** 默认汇总方案 */
	public static final String SUMSCHEME = "sumscheme";
	/** 默认汇总方式 */
	public static final String SUMMARYMETHOD = "summarymethod";
	/** 区域参数 */
	public static final String AREAJSON = "areajson";
	/** 区域参数jsontag */
	public static final String AREAJSON_TAG = "areajson_tag";

	/** 所有单据属性 */
	public static final String AllProperty = "number, name, status, creator, modifier, enable, createtime, modifytime, masterid, disabler, disabledate, org, sumscheme, areajson, areajson_tag";

}
