/*
 * Builds the log remark for a purchase-method confirmation from the current user's name, a
 * localized message and the display name of the purchase method stored on the handled row.
 */
package kd.scm.pssc.common.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.scm.pssc.common.enums.PurMethodEnums;

/**
 * 目标协同：采购方式日志显示
 */
public class PsscTargetLog extends PsscHandleLogService {

	@Override
	public String getRemark(IFormView view, DynamicObject sourceRow, DynamicObject handleRow, String opName,
			String customMsg) {

		String purmethod = handleRow.getString("purmethod");
		StringBuilder remarkSb = new StringBuilder();
		String message = ResManager.loadKDString("确认采购方式为 ", "PsscTargetLog_0", "scm-pssc-common" );

		// The message text ends with a space, which separates it from the method name.
		remarkSb.append(RequestContext.get().getUserName()).append(" ").append(message)
			.append(PurMethodEnums.fromVal(purmethod).getName());

		return remarkSb.toString();
	}
}
