/*
 * Builds handling log entities for task operations: a summary of the current user name and
 * operation, a detail from the handling opinion, and the bill, entity, operation, user and date
 * fields. Subclasses override getRemark and getDetail to change the text, and getLogInfo(view,
 * task, formRow) calls both virtually, so an override changes every log built through it. Each
 * updateLogInfo overload ends in the four-argument version; they differ only in where the entity
 * key comes from.
 */
package kd.scm.pssc.common.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pssc.common.utils.PsscCommonUtils;

/**
 * 处理日志服务类：生成摘要、明细并填充日志实体，子类按操作定制摘要及明细
 *
 */
public class PsscHandleLogService {

	/**
	 * 处理界面的日志：摘要及明细
	 * 
	 * @param view 处理界面
	 * @param task 任务
	 * @param formRow 处理界面的分录行
	 * @return 日志实体
	 */
	public HandleLogEntity getLogInfo(IFormView view, DynamicObject task, DynamicObject formRow) {
		// The operation name comes from the view's opkey parameter, and no custom message is
		// appended; for example, user name "admin" with opkey "close" gives "admin close".
		String opName = (String) PsscCommonUtils.getCustomParamValue(view, "opkey");
		return PsscHandleLogHelper.getLogInfo(getRemark(view, task, formRow, opName, ""), getDetail(task, formRow));
	}

	/**
	 * 摘要：当前用户名 + 空格 + 操作 + 自定义信息
	 */
	public String getRemark(IFormView view, DynamicObject sourceRow, DynamicObject handleRow, String opName,
			String customMsg) {
		StringBuilder remarkSb = new StringBuilder();
		remarkSb.append(RequestContext.get().getUserName()).append(' ').append(opName).append(customMsg);
		return remarkSb.toString();
	}

	/**
	 * 明细：处理界面分录行的处理意见
	 */
	public String getDetail(DynamicObject task, DynamicObject formRow) {
		return getOpinionDetail(formRow);
	}

	/**
	 * 明细：任务的处理意见
	 */
	public String getDetail(DynamicObject task) {
		return getOpinionDetail(task);
	}

	/**
	 * 明细：调整前的优先级由子类使用，默认为任务的处理意见
	 */
	public String getDetail(String originPriority, DynamicObject task) {
		// Calls the one-argument overload, so the base class ignores the origin priority;
		// PsscPriorityLog overrides this method to use it.
		return getDetail(task);
	}

	private String getOpinionDetail(DynamicObject obj) {
		// The opinion field is appended to a localized label loaded by resource key
		// PsscHandleLogService_0.
		return ResManager.loadKDString("处理意见：", "PsscHandleLogService_0", "scm-pssc-common", new Object[0])
				+ obj.getString("opinion");
	}

	/**
	 * 生成日志实体并填充单据及操作信息
	 */
	public HandleLogEntity getLogInfo(String remark, String detail, DynamicObject obj, String opKey) {
		HandleLogEntity logEntity = PsscHandleLogHelper.getLogInfo(remark, detail);
		updateLogInfo(logEntity, opKey, obj);
		return logEntity;
	}

	/**
	 * 按处理界面的参数（opkey、entitykey）填充日志实体
	 */
	public void updateLogInfo(HandleLogEntity logEntity, IFormView view, DynamicObject row) {
		String opKey = (String) PsscCommonUtils.getCustomParamValue(view, "opkey");
		String entityKey = (String) PsscCommonUtils.getCustomParamValue(view, "entitykey");
		// A missing or empty entitykey parameter falls back to the row's own entity name.
		if (entityKey == null || entityKey.isEmpty()) {
			entityKey = row.getDataEntityType().getName();
		}
		updateLogInfo(logEntity, opKey, row, entityKey);
	}

	public void updateLogInfo(HandleLogEntity logEntity, String opKey, DynamicObject obj) {
		updateLogInfo(logEntity, opKey, obj, obj.getDataEntityType().getName());
	}

	/**
	 * 填充日志实体：单据、操作、操作人及操作日期
	 */
	public void updateLogInfo(HandleLogEntity logEntity, String opKey, DynamicObject obj, String entityKey) {
		// The primary key is converted through its text form, so it must be numeric.
		logEntity.setBillid(Long.parseLong(String.valueOf(obj.getPkValue())));
		logEntity.setOpkey(opKey);
		logEntity.setEntitykey(entityKey);
		logEntity.setHandleuser(RequestContext.get().getCurrUserId());
		// User and date are taken at call time from the request context and the server time
		// service, not from the entity.
		logEntity.setHandledate(TimeServiceHelper.now());
	}
}
