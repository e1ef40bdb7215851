/*
 * Adds three header keys for the requirement summary bill to PmBillConst.
 */
package kd.scm.pssc.common.constant;

/**
 * 采购需求汇总单字段Const
 *
 */
public class RequirApplyBillConst extends PmBillConst {

    public final static String BIZORG="bizorg";
    /**
     * Its value carries a bar_ prefix, unlike its neighbors.
     */
    public final static String BIZCLOSE="bar_bizclose";
	public final static String CLOSESTATUS = "closestatus";
}
