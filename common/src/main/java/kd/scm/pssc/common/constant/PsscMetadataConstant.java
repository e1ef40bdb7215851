/*
 * Entity and form numbers of the PSSC module, together with the application code in PSSC_APPID.
 * The pssc_-prefixed values name this module's objects, while BOS_OBJECTTYPE carries a bos_ prefix
 * instead.
 */
package kd.scm.pssc.common.constant;

/**
 * PSSC采购基础元数据对象编码
 *
 */
public interface PsscMetadataConstant {

    /** 寻源请求池 */
    public static final String PSSC_REQPOOL_TPL  = "pssc_reqpool_tpl";

    /** 我的任务 */
    public static final String PSSC_MYTASK  = "pssc_mytask";

    /**
     * 任务管理
     */
    public static final String PSSC_TASKMANAGE = "pssc_taskmanage";

    /**
     * Approval-configuration form key, separate from the task approval form below.
     */
    public static final String PSSC_APPROVE_CONFIG = "pssc_approve_config";

    /**
     * 任务审批表单
     */
    public static final String PSSC_TASK_APPROVE = "pssc_task_approve";

    /**
     * Attachment entity of the request pool, next to the pool template key.
     */
    public static final String PSSC_REQPOOL_ATTACH  = "pssc_reqpool_attach";
    public static final String BOS_OBJECTTYPE  = "bos_objecttype";

    /**
     * 寻源请求-标的物维度
     */
    public static final String PSSC_REQTARGET = "pssc_reqtarget";

    /**
     * 处理日志
     */
    public static final String PSSC_HANDLELOG = "pssc_handlelog";

    /**
     * 操作日志
     */
    public static final String PSSC_LOG = "pssc_log";

    /**
     * 应用编码
     */
    public static final String PSSC_APPID = "31XT84JCMC=K";
}
