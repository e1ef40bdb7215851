/*
 * Transfer logs whose summary names the new handler, while the detail stays the base handling
 * opinion.
 */
package kd.scm.pssc.common.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 转交日志
 */
public class PsscTransmitLog extends PsscHandleLogService {

	/**
	 * 摘要：当前用户名 转交给 新处理人
	 */
	@Override
	public String getRemark(IFormView view, DynamicObject sourceRow, DynamicObject handleRow, String opName,
			String customMsg) {
		// Reads the newhandler reference from the handling row; with none set, the summary ends
		// after the localized transfer text.
		DynamicObject newHandler = handleRow.getDynamicObject("newhandler");
		return RequestContext.get().getUserName() + ' '
				+ ResManager.loadKDString("转交给 ", "PsscTransmitLog_0", "scm-pssc-common", new Object[0])
				+ (newHandler == null ? "" : newHandler.getString("operatorname"));
	}
}
