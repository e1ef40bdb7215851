/*
 * Keys of the entryentity grid; AllProperty holds only the bdorg column.
 */
package kd.scm.pssc.common.constant;

public class PmReqpathsettingsEntryConst {

	/** 标识名 */
	public static final String DT = "entryentity";

	/** 单据id */
	public static final String ID = "id";
	/** 分录-适用采购组织 */
	public static final String BDORG = "bdorg";

	public static final String AllProperty = BDORG;

	/**
	 * Outside AllProperty.
	 */
	public static final String DEPT = "dept";

}
