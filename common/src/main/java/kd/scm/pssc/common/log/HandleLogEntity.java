/*
 * Holds one handling log record in memory before it is written to pssc_handlelog.
 * PsscHandleLogHelper.getLogInfo sets the summary and detail, PsscHandleLogService.updateLogInfo
 * sets the bill, entity, operation, user and date, and PsscHandleLogHelper.log saves it. Until
 * they are filled, billid and handleuser default to 0 and handledate to null.
 */
package kd.scm.pssc.common.log;

import java.util.Date;

/**
 * 一条处理日志（pssc_handlelog）
 *
 */
public class HandleLogEntity {

	/** 单据ID */
	private long billid;

	/** 单据标识 */
	private String entitykey;

	/** 操作标识 */
	private String opkey;

	/** 操作摘要 */
	private String remark;

	/** 操作明细 */
	private String detail;

	/** 操作人 */
	private long handleuser;

	/** 操作日期 */
	private Date handledate;

	public long getBillid() {
		return billid;
	}

	public void setBillid(long billid) {
		this.billid = billid;
	}

	public String getEntitykey() {
		return entitykey;
	}

	public void setEntitykey(String entitykey) {
		this.entitykey = entitykey;
	}

	public String getOpkey() {
		return opkey;
	}

	public void setOpkey(String opkey) {
		this.opkey = opkey;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getHandleuser() {
		return handleuser;
	}

	public void setHandleuser(long handleuser) {
		this.handleuser = handleuser;
	}

	public Date getHandledate() {
		return handledate;
	}

	public void setHandledate(Date handledate) {
		this.handledate = handledate;
	}
}
