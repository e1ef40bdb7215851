/*
 * Extends BillTplConst with purchase-order header keys covering versioning, change status,
 * payment, confirmation and logistics status. BILLEXECRPT and HISTORYPRICERPT hold report form
 * keys rather than field names.
 */
package kd.scm.pssc.common.constant;

public class PurOrderBillConst extends BillTplConst {
	// 基本信息
	public static final String VERSION = "version";
	/**
	 * Same keys as PurApplyBillConst's VERSION and SUBVERSION.
	 */
	public static final String SUBVERSION = "subversion";
	public static final String CHANGESTATUS = "changestatus";
	public static final String CHANGER = "changer";
	public static final String CHANGEDATE= "changedate";
	public static final String ISPAYRATE = "ispayrate";
	public static final String PAIDPREALLAMOUNT = "paidpreallamount";
	public static final String PAIDALLAMOUNT = "paidallamount";
	public static final String CONFIRMSTATUS = "confirmstatus";
	public static final String LOGISTICSSTATUS = "logisticsstatus";
	public static final String PAYSTATUS = "paystatus";
	public static final String ISVIRTUALBILL = "isvirtualbill";
	public static final String PRICELIST = "pricelist";
	public static final String DRAW = "draw";
	public static final String MATERIAL = "material";
	/**
	 * Report form key with the pm_ prefix, unlike the pur_ prefix of HISTORYPRICERPT.
	 */
	public static final String BILLEXECRPT = "pm_purorderbillrpt";
	public static final String HISTORYPRICERPT = "pur_historicalpricerpt";
	public static final String SUPPLYTRANS = "supplytrans";
	public static final String ISALLOWOVERPAY = "isallowoverpay";
}
