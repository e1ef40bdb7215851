/*
 * Column keys of billentry rows, used without a prefix; adding "billentry." gives the dotted paths
 * in PurApplyBillConst, e.g. ENTRYREQORG becomes "billentry.entryreqorg". The mix of "final
 * static" and "static final" has no effect on meaning.
 */
package kd.scm.pssc.common.constant;

/**
 * copy to PurApplyBill
 *
 */
public class PurApplyBillEntryConst extends BaseBillEntryConst{
	// 分录信息
	public final static String ENTRYREQORG = "entryreqorg";
	/**
	 * Applied quantity, a separate column from the qty inherited via BaseBillEntryConst.
	 */
	public final static String APPLYQTY = "applyqty";
	public final static String PURLEADDAY = "purleadday";
	public final static String PURDATE = "purdate";
	public final static String ENTRYRECORG = "entryrecorg";
	public final static String ENTRYRECDEPT = "entryrecdept";
	public final static String DELIVERDATE = "deliverdate";
	public final static String ENTRYPURORG = "entrypurorg";
	public final static String ENTRYPURDEPT = "entrypurdept";
	public final static String ENTRYOPERATORGROUP = "entryoperatorgroup";
	public final static String ENTRYOPERATOR = "entryoperator";
	public final static String SUPPLIER = "supplier";
	/**
	 * auxunit, auxqty and auxrate form the auxiliary-unit group of a row.
	 */
	public final static String AUXUNIT = "auxunit";
	public final static String AUXQTY = "auxqty";
	public static final String AUXRATE = "auxrate";
	public final static String PROJECT = "project";
	public final static String ENTRYREQDEPT = "entryreqdept";
	public final static String ECOSTCENTER = "ecostcenter";
	/**
	 * Quantities come in pairs (joinqty/joinbaseqty, orderqty/orderbaseqty,
	 * receiveqty/receivebaseqty, invqty/invbaseqty), one in the row unit and one in the base unit.
	 */
	public final static String JOINQTY = "joinqty";
	public final static String JOINBASEQTY = "joinbaseqty";
	public final static String ORDERQTY="orderqty";
	public final static String ORDERBASEQTY="orderbaseqty";
	public static final String RECEIVEQTY = "receiveqty";
	public static final String RECEIVEBASEQTY = "receivebaseqty";
	public static final String INVQTY = "invqty";
	public static final String INVBASEQTY = "invbaseqty";
	/**
	 * mftorderid and mftorderentryid together point at one row of a manufacturing order.
	 */
	public static final String MFTORDERID = "mftorderid";
	public static final String MFTORDERENTRYID = "mftorderentryid";
	public static final String TRACKNUMBER = "tracknumber";
	/**
	 * Same value as PsscCommonConstant.PURMETHOD.
	 */
	public static final String PURMETHOD = "purmethod";
	public static final String ISREDORDERMATE = "isredordermate";
	public static final String BOMTIME = "bomtime";
	/**
	 * The last segment of PurApplyBillConst.BILLENTRYREQDATE.
	 */
	public static final String REQDATE = "reqdate";
	public static final String CONFIGUREDCODE = "configuredcode";
	public static final String ENTRYCHANGETYPE = "entrychangetype";
}
