package kd.scm.pssc.common.constant;

/**
 * 
 * 寻源请求常用操作常量
 *
 */
public interface PsscOperationConstant {
    /**
     * 接单
     */
    public static final String ACCEPT = "accept";

    /**
     * 分配
     */
    public static final String ALLOCATE = "allocate";

    /**
     * 审核
     */
    public static final String APPROVE = "approve";

    /**
     * 附件
     */
    public static final String ATTACH = "attach";

    /**
     * 指派
     */
    public static final String ENTRUST = "entrust";

    /**
     * 执行
     */
    public static final String EXECUTE = "execute";

    /**
     * 日志查询
     */
    public static final String LOGQUERY = "logquery";

    /**
     * 合并
     */
    public static final String MERGE = "merge";

    /**
     * 提交
     */
    public static final String PEND = "pend";

    /**
     * 核价
     */
    public static final String PRICE = "price";

    /**
     * 优先级
     */
    public static final String PRIORITY = "priority";

    /**
     * 重谈
     */
    public static final String RECYCLE = "recycle";

    /**
     * 驳回
     */
    public static final String REJECT = "reject";

    /**
     * 替代
     */
    public static final String REPLACE = "replace";

    /**
     * 拆分
     */
    public static final String SPLIT = "split";

    /**
     * 寻源策略
     */
    public static final String STRATEGY = "strategy";

    /**
     * 中止
     */
    public static final String TERMINATE = "terminate";

    /**
     * 转发
     */
    public static final String TRANSMIT = "transmit";

    /**
     * 立即寻源
     */
    public static final String USESTOCK = "usestock";
}
