/*
 * Adds row-level organization, supplier and close/terminate status keys to PmBillEntryConst.
 */
package kd.scm.pssc.common.constant;

/**
 * 采购需求汇总单Entry字段Const
 *
 */
public class RequirApplyBillEntryConst extends PmBillEntryConst {
    public final static String ENTRYORG="entryorg";
    public final static String SUPPLIER="supplier";
    public final static String ROWTERMINATESTATUS="rowterminatestatus";
    public final static String ROWCLOSESTATUS="rowclosestatus";
    /**
     * The constant name starts with BAR_, but the value "tbmainentry" has no bar_ prefix.
     */
    public final static String BAR_TBMAINENTRY = "tbmainentry";
}
