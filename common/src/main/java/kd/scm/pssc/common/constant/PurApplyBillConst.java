/*
 * Extends BaseBillConst with header keys for the purchase application bill and with dotted
 * billentry paths. A value such as "billentry.qty" names the qty column of each billentry row, so
 * a header-level query can read entry data. The entry columns without the prefix live in
 * PurApplyBillEntryConst.
 */
package kd.scm.pssc.common.constant;

/**
 * copy to PurApplyBill
 *
 */
public class PurApplyBillConst extends BaseBillConst{
	// 基本信息
	public final static String CHANGER = "changer";
	/**
	 * Change tracking: who changed the bill, when, and the change status.
	 */
	public final static String CHANGEDATE = "changedate";
	public final static String CHANGESTATUS = "changestatus";
	public static final String INQUIRYSTATUS = "inquirystatus";
	public static final String BIDSTATUS = "bidstatus";
	/**
	 * VERSION and SUBVERSION have the same values as in PurOrderBillConst.
	 */
	public static final String VERSION = "version";
	public static final String SUBVERSION = "subversion";
	
	// 分录信息
	public static final String BILLENTRYID = "billentry.id";
	/**
	 * The seq column gives a row's position within billentry.
	 */
	public static final String BILLENTRYSEQ = "billentry.seq";
	public static final String BILLENTRYMATERIAL = "billentry.material";
	public static final String BILLENTRYMATERIALMASTERID = "billentry.materialmasterid";
	public static final String BILLENTRYQTY = "billentry.qty";
	public static final String BILLENTRYJOINQTY = "billentry.joinqty";
	public static final String BILLENTRYUNIT = "billentry.unit";
	public static final String BILLENTRYBASEQTY = "billentry.baseqty";
	public static final String BILLENTRYJOINBASEQTY = "billentry.joinbaseqty";
	public static final String BILLENTRYBASEUNIT = "billentry.baseunit";
	public static final String BILLENTRYAUXQTY = "billentry.auxqty";
	public static final String BILLENTRYAUXUNIT = "billentry.auxunit";
	/**
	 * The constant name drops "entry", but the path ends in entryreqorg, matching
	 * PurApplyBillEntryConst.ENTRYREQORG.
	 */
	public static final String BILLENTRYREQORG = "billentry.entryreqorg";	
	public static final String BILLENTRYREQDATE = "billentry.reqdate";
	
}
