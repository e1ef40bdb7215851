package kd.scm.pssc.common.constant;

/**
 * 单据字段Const父类
 *
 */
public class PmBillEntryConst {
}
