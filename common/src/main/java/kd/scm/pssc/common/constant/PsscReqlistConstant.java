/*
 * Field keys for the quotation entry of the requirement list, covering quantities, unit prices,
 * tax, local-currency amounts, discount, supplier, round and ranking. Values are lower case except
 * DISCOUNT, whose value is the upper-case "DISCOUNT".
 */
package kd.scm.pssc.common.constant;

public class PsscReqlistConstant {

	/** 需求备料报价单-报价分录明细 **/
	public static final String ENTRYENTITY = "entryentity";

	/** 需求 **/
	public static final String DEMAND = "demand";
	/** 物料(标识名) **/
	public static final String MATERIAL = "material";
	/** 物料名称 **/
	public static final String MATERIALNAME = "materialname";
	/** 采购物料分类 **/
	public static final String CATEGORY = "category";
	/** 品牌 **/
	public static final String BRAND = "brand";
	/** 型号 **/
	public static final String MATERIALMODEL = "materialmodel";
	/** 描述 **/
	public static final String DESCRIPTION = "description";
	/** 单位 **/
	public static final String UNIT = "unit";
	/** 数量 **/
	public static final String QTY = "qty";
	/**
	 * CURRENCY and ENTRYCURRENCY hold different values, so a currency stored under entrycurrency
	 * is a separate field from currency.
	 */
	public static final String CURRENCY = "currency";
	public static final String ENTRYCURRENCY = "entrycurrency";
	/** 不含税单价 **/
	public static final String PRICE = "price";
	/** 不含税金额 **/
	public static final String AMOUNT = "amount";
	/** 税率% **/
	public static final String TAXRATE = "taxrate";
	/** 税额 **/
	public static final String TAX = "tax";
	/** 含税单价 **/
	public static final String TAXPRICE = "taxprice";
	/** 含税金额 **/
	public static final String TAXAMOUNT = "taxamount";
	/** 本位币币种 **/
	public static final String LOCCURR = "loccurr";
	/** 本位币不含税单价 **/
	public static final String LOCPRICE = "locprice";
	/** 本位币含税单价 **/
	public static final String LOCTAXPRICE = "loctaxprice";
	/** 本位币税额 **/
	public static final String LOCTAX = "loctax";
	/** 本位币不含税金额 **/
	public static final String LOCAMOUNT = "locamount";
	/** 本位币含税金额 **/
	public static final String LOCTAXAMOUNT = "loctaxamount";
	/** 二次本位币不含税金额 */
	public static final String LOCAMOUNT2 = "locamount2";

	/**
	 * Tax-inclusive counterpart of LOCAMOUNT2.
	 */
	public static final String LOCTAXAMOUNT2 = "loctaxamount2";

	/** 扣点 **/
	public static final String DISCOUNT = "DISCOUNT";
	/** 扣率 **/
	public static final String DISCOUNTRATE = "dctrate";
	/** 扣点金额 **/
	public static final String DISCOUNTAMOUNT = "dctamount";
	/** 区域 **/
	public static final String AREA = "area";
	/** 备注 **/
	public static final String NOTE = "note";
	/** 报价状态 **/
	public static final String ENTRYSTATUS = "entrystatus";
	/** 供应商 **/
	public static final String SUPPLIER = "supplier";
	/** 轮次 */
	public static final String TURNS = "turns";
	/** 税目表 */
	public static final String TAXITEM = "taxitem";
	/** 实际含税价格 */
	public static final String ACTTAXPRICE = "acttaxprice";
	/** 排名 */
	public static final String RANK = "rank";

	/** 计价单位 **/
	public static final String PRICE_UOM = "price_uom";

	/**
	 * Requesting-department key, declared apart from reqorg.
	 */
	public static final String REQDEPART = "reqdepart";
	/** 采购备注 */
	public static final String NOTE1 = "note1";
	/** 应用组织 **/
	public static final String REQORG = "reqorg";
	/** 批量下载 */
	public static final String BATCHDOWNLOAD = "batchdownload";

	/**
	 * Confirmed-quantity key, separate from qty.
	 */
	public static final String CFMQTY = "cfmqty";

	/**
	 * A multi-word key rather than a column name like the others in this class.
	 */
	public static final String REQLIST_CAL_BY_IMPORT = "reqlist_cal_by_import";
}
