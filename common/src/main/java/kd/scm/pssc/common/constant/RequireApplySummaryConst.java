/*
 * Keys of the summary form: the result entry, the scheme field and the selected-line fields.
 */
package kd.scm.pssc.common.constant;

/**
 * RequireApplySummary
 *
 */
public class RequireApplySummaryConst {

    /**
     * 指定汇总所得的单据体，一个源数据Row可能会有多个Row
     */
    public final static String ENTRY_RESULT = "entryresult";

    public final static String SUMMARY_SCHEMA = "summaryschema";

    public final static String SELECT_LINE = "selectline";

    public final static String  SELECT_ENTRYLINE = "selectentryline";

    /**
     * Value "selectentryidid", spelled exactly as declared.
     */
    public final static String SELECT_ENTRYID_ID = "selectentryidid";
}
