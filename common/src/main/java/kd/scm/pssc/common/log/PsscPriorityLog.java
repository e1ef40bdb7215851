/*
 * Priority-adjustment logs: the summary is the user name plus a fixed localized "adjust priority"
 * text, ignoring the operation name and custom message, and the detail states the old and new
 * priority.
 */
package kd.scm.pssc.common.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 调整优先级日志
 */
public class PsscPriorityLog extends PsscHandleLogService {

	@Override
	public String getRemark(IFormView view, DynamicObject sourceRow, DynamicObject handleRow, String opName,
			String customMsg) {
		return RequestContext.get().getUserName() + ' '
				+ ResManager.loadKDString("调整优先级", "PsscPriorityLog_0", "scm-pssc-common", new Object[0]);
	}

	/**
	 * 明细：任务仍为原优先级，分录行为新优先级
	 */
	@Override
	public String getDetail(DynamicObject task, DynamicObject formRow) {
		// The task still holds the old priority and the form row holds the new one; for example,
		// task "2" and row "3" yield the localized text with 2 and then 3 substituted.
		return getDetail(task.getString("priority"), formRow);
	}

	/**
	 * 明细：优先级由 原优先级 调整为 新优先级
	 */
	@Override
	public String getDetail(String originPriority, DynamicObject task) {
		return String.format(ResManager.loadKDString("优先级由 %1$s 调整为 %2$s", "PsscPriorityLog_1", "scm-pssc-common", new Object[0]),
				originPriority, task.getString("priority"));
	}
}
