package kd.scm.pssc.common.constant;

/**
 * ClassName: PsscPlanReminderConstant
 *
 */
public class PsscPlanReminderConstant {

    /**
     * 业务数据区域
     */
    public final static String DB_ROUTE = "pur";
    /**
     * 所属计划
     */
    public final static String REMINDER = "freminderid";
    /**
     * 单据状态变更条件之- 需求单创建组织
     */
    public final static String BILL_CREATE_ORG = "createorg";
    /**
     * 创建组织名称
     */
    public final static String BILL_CREATE_ORG_NAME = "name";
    /**
     * 订单催办计划缓存标识
     */
    public final static String REMINDER_CACHE = "REMINDER_CACHE";
    /**
     * 订单催办计划信息标识
     */
    public final static String REMINDER_INFO = "REMINDER_INFO";


}
