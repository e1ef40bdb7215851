package kd.scm.pssc.common.constant;

/**
 * 汇总方案-单据Const
 * 
 */
public class ReqSumSchemeCost {

	/** 汇总方案-单据体 columns **/
	public static final String ENTRYENTITY = "entryentity";

	/** 汇总方案名称 **/
	public static final String SUMNAME = "sumname";
	/** 汇总方案代码 **/
	public static final String SUMCODE = "sumcode";
	/** 是否默认 **/
	public static final String ISDEFAULT = "isdefault";
	// 固定字段
	public static final String FIXEDFIELD = "fixedfield";

}
