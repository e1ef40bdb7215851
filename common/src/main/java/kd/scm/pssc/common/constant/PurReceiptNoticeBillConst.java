package kd.scm.pssc.common.constant;

/**
 * 收货通知单字段Const
 *
 */
public class PurReceiptNoticeBillConst extends PmBillConst {
	/** 对应标识名 **/
	public static final String PM_RECEIPTNOTICE = "pm_receiptnotice";
	
	/** 收货部门 **/
	public static final String RECEIVEDEPT = "receivedept";
	
	/** 收货组 **/
	public static final String RECEIVEGROUP = "receivegroup";
	
	/** 收货人 **/
	public static final String RECEIVECLERK = "receiveclerk";
	
	/** 收货组织 **/
	public static final String RECEIVEORG = "receiveorg";
	
	/**
	 * 关闭人员ID
	 *
	 * type=baseDataField
	 */
	public final static String CLOSER = "closer";
	
	/**
	 * 关闭时间
	 *
	 * type=dateTimeField
	 */
	public final static String CLOSERDATE = "closedate";
	
	/**
	 * 需求部门
	 *
	 * type=baseDataField
	 */
	public final static String ENTRYREQDEPT = "entryreqdept";
	
	/**
	 * 成本中心
	 *
	 * type=baseDataField
	 */
	public final static String ECOSTCENTER = "ecostcenter";
}
