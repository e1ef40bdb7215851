/*
 * Purchase plan bill keys: inherits every application bill key and adds the entity key and the
 * close fields.
 */
package kd.scm.pssc.common.constant;

public class PurPlanBillConst extends PurApplyBillConst{
	
	public final static String ENTITY_PURPLANBILL = "pm_purplanbill";
	
	/**
	 * 关闭人员ID
	 *
	 * type=baseDataField
	 */
	public final static String CLOSER = "closer";
	
	/**
	 * 关闭时间
	 *
	 * type=dateTimeField
	 */
	public final static String CLOSEDATE = "closedate";
	
}
