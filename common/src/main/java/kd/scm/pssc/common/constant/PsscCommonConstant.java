/*
 * Shared string keys for the sourcing-request pool, its task handling, its logs and its option
 * tables, collected in an interface so that every member is implicitly public, static and final.
 * Most values are plain field names. PSSC_REQPOOL_ ends with an underscore, and _HANDLE and _ID
 * begin with one, so those are fragments rather than whole keys. Several keys come in pairs where
 * a new-prefixed key names a separate field beside the plain one, as with HANDLER and NEWHANDLER
 * or PRIORITY and NEWPRIORITY.
 */
package kd.scm.pssc.common.constant;

/**
 * 采购需求一些常用常量
 *
 */
public interface PsscCommonConstant {
    /** 寻源请求原单列表 **/
    public static final String REQTITLE = "reqtitle";
    /** 采购方式 **/
    public static final String PURMETHOD = "purmethod";
    /** 采购新方式 **/
    public static final String NEWPURMETHOD = "newpurmethod";
    /** 配合工作 **/
    public static final String PARTNERS = "partners";

    /** 寻源请求池Id **/
    public static final String REQPOOLID = "reqpoolid";

    /** 当前处理人 **/
    public static final String HANDLER = "handler";
    /** 新当前处理人 **/
    public static final String NEWHANDLER = "newhandler";

    /** 状态 **/
    public static final String HANDLESTATUS = "handlestatus";

    /** 流转之前的状态 **/
    public static final String STATUSBEFOREEND = "statusbeforeend";

    /** 处理状态 **/
    public static final String HANDSTATUS = "handstatus";

    /** 处理意见 **/
    public static final String OPINION = "opinion";

    /** 采购组织 **/
    public static final String PURGROUP = "purgroup";

    /** 操作人 **/
    public static final String HANDLEUSER = "handleuser";

    /** 接单时间 **/
    public static final String ACCEPTTIME = "accepttime";

    /** 紧急 **/
    public static final String PRIORITY = "priority";

    /** 新紧急度 **/
    public static final String NEWPRIORITY = "newpriority";

    /** 寻源请求池-新增物料 **/
    public static final String MATERIAL_NEW = "material_new";
    /** 寻源请求池标识 **/
    public static final String PSSC_REQPOOL_ = "pssc_reqpool_";

    /** 操作明细 **/
    public static final String DETAIL = "detail";
    /** 操作日期 **/
    public static final String HANDLEDATE = "handledate";

    /** 操作类型 **/
    public static final String HANDLETYPE = "handletype";

    /** 操作状态 **/
    public static final String OPTYPE = "optype";

    /** 操作类型 **/
    public static final String OPKEY = "opkey";
    /** 单据ID **/
    public static final String BILLID = "billid";
    /** 单据标识 **/
    public static final String ENTITYKEY = "entitykey";
    /** 编号 **/
    public static final String NUMBER = "number";
    /** 采购类别 **/
    public static final String CATEGORY = "category";
    /** 期望完成时间 **/
    public static final String TASKFINISHTIME = "taskfinishtime";

    /** 最后更新人 **/
    public static final String LAST_UPDATE_USER = "lastupdateuser";

    /** 最后更新时间 **/
    public static final String LAST_UPDATE_TIME = "lastupdatetime";
    /**
     * Primary-key field name, kept beside the entry-grid key that follows.
     */
    public static final String ID = "id";
    public static final String ENTRYENTITY = "entryentity";
    public static final String CURRENCY = "currency";
    /**
     * Exchange-rate field, separate from the exratetable and exratedate keys declared further
     * down.
     */
    public static final String EXRATE = "exrate";
    public static final String PRICEPRECISION = "priceprecision";
    public static final String REQTYPE = "reqtype";
    /**
     * Source-bill number, distinct from the source-bill id key srcbillid.
     */
    public static final String SRCBILLNO = "srcbillno";
    public static final String MATERIALNAME = "materialname";
    public static final String MATERIAL = "material";
    public static final String UNIT = "unit";
    public static final String QTY = "qty";
    /**
     * Same value as SRC_BILL_ID, so both constants address the one srcbillid field and can be used
     * interchangeably.
     */
    public static final String SRCBILLID = "srcbillid";
    /**
     * Unlike the other keys, this value mixes cases ("pkId"), so it has to be spelled exactly this
     * way wherever it is matched.
     */
    public static final String PKID = "pkId";
    /**
     * Source entry id; together with srcbillid it points at one row of a source bill.
     */
    public static final String SRCENTRYID = "srcentryid";
    /**
     * Attachment field key; the pool's attachment entity key sits in PsscMetadataConstant.
     */
    public static final String BIDATTACH = "bidattach";

    /**
     * 本位币
     */
    public static final String LOCCURR = "loccurr";

    /**
     * 报价单位
     */
    public static final String QUOTATION = "quotation";


    /**
     * 汇率表
     */
    public static final String EXRATE_TABLE = "exratetable";


    /**
     * 汇率表id
     */
    public static final String EXRATE_TABLE_ID = "exratetable_id";


    /**
     * 汇率日期
     */
    public static final String EXRATE_DATE = "exratedate";

    /**
     * Generic name field key, separate from materialname and requestname.
     */
    public static final String NAME = "name";

    /**
     * 源头项目，对应具体项目id，从寻源请求池获取
     */
    public static final String SRC_PROJECT = "src_project";

    /**
     * 处理任务ID
     */
    public static final String HANDLE_IDS = "handle_ids";

    /**
     * Generic result key, declared next to confirm.
     */
    public static final String RESULT = "result";
    public static final String CONFIRM = "confirm";

    /**
     * 操作配置表字段名称
     */
    public static final String ISAUTOREFRESH = "isautorefresh";
    /**
     * Second option-table field, paired with isautorefresh.
     */
    public static final String ISAUTOCLOSE = "isautoclose";

    /**
     * Field key fbasedataid, kept as a constant so its exact spelling is not repeated across
     * callers.
     */
    public static final String FBASEDATAID = "fbasedataid";

    /**
     * SOURCETYPE and SRCTYPE hold different values ("sourcetype" and "srctype") and are not
     * interchangeable.
     */
    public static final String SOURCETYPE = "sourcetype";
    public static final String SRCTYPE = "srctype";

    /**
     * 处理任务写入日志中的标识
     */
    public static final String _HANDLE = "_handle";

    /**
     * REFRESH, CLOSE and MODIFY are lower-case action words, distinct from the isautorefresh and
     * isautoclose field names.
     */
    public static final String REFRESH = "refresh";
    public static final String CLOSE = "close";
    public static final String MODIFY = "modify";

    /**
     * 源单类型
     */
    public static final String SRCBILLTYPE = "srcbilltype";

    /**
     * 单据体
     */
    public static final String ENTRY = "entry";

    /**
     * 请求名称
     */
    public static final String REQUESTNAME = "requestname";

    /**
     * 采购类型
     */
    public static final String PURTYPE = "purtype";

    /**
     * Suffix fragment: EXRATE_TABLE + _ID gives "exratetable" + "_id" = "exratetable_id", the same
     * value as EXRATE_TABLE_ID.
     */
    public static final String _ID = "_id";


    /**
     * Source-flow configuration key; its value has no underscore although the constant name has
     * one.
     */
    public static final String SRC_FLOW_CONFIG = "srcflowconfig";

    /**
     * 源单id
     */
    public static final String SRC_BILL_ID = "srcbillid";

    /**
     * 立项方式
     */
    public static final String DECISIONITEM = "decisionitem";

    /**
     * 本位币金额
     */
    public static final String AMOUNT = "amount";

    /**
     * 本位币含税金额
     */
    public static final String TAXAMOUNT = "taxamount";

    /**
     * 场景金额
     */
    public static final String SCENEAMOUNT = "sceneamount";

    /**
     * 场景含税金额
     */
    public static final String SCENETAXAMOUNT = "scenetaxamount";

    /**
     * SOURCEORG and NEWSOURCEORG follow the same plain/new pairing as HANDLER and NEWHANDLER, so
     * they name two separate fields.
     */
    public static final String SOURCEORG = "sourceorg";

    public static final String NEWSOURCEORG = "newsourceorg";

    /**
     * Purchasing-organization key, separate from the purgroup key above.
     */
    public static final String PURORG = "purorg";

    /**
     * Task creation time, a separate field from taskfinishtime.
     */
    public static final String TASKCREATETIME = "taskcreatetime";

    /**
     * 由任务池生成需求单一键转换
     */
    public static final String TASKPOOLTODEMANDBOTP = "1873292497963603968";
}
