/*
 * Handles the priority-change operation on tasks as a subclass of the shared confirm flow. When
 * approval is configured, bindData copies priority and opinion from form rows onto approval bill
 * entries matched by task number. Otherwise process copies the same two values onto each task
 * whose id matches a form row's srcbillid. It records one handle log per changed task and saves
 * tasks and logs together, setting a message with the count or the failure.
 */
package kd.scm.pssc.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.log.PsscPriorityLog;
import kd.scm.pssc.common.utils.PsscCommonUtils;

/**
 * 任务池调整优先级插件
 */
public final class PsscReqPoolPriorityPlugin extends PsscReqPoolHandleCorePlugin {

	/**
	 * Produces the priority log entries for process.
	 */
	private PsscHandleLogService priorityLog = new PsscPriorityLog();

	private static Log logger = LogFactory.getLog(PsscReqPoolPriorityPlugin.class);

	@Override
	protected void showWithoutPermMessage() {
		this.getView().showErrorNotification(
				ResManager.loadKDString("无“任务管理”的“调优先级”权限，请联系管理员。", "PsscReqPoolPriorityPlugin_2",
						"scm-pssc-formplugin", new Object[0]));
	}

	@Override
	protected boolean checkHasPermission() {
		// Checks the current user against a permission item of pssc_taskmanage in the pssc app;
		// false makes the base class cancel confirm.
		return PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(),
				AppMetadataCache.getAppInfo("pssc").getId(), "pssc_taskmanage",
				"3GRWFS70XCU3");
	}
	/**
	 * 将界面的参数保存到审批单对象上
	 * @param targetObjs 审批单对象
	 * @param context 上下文
	 */
	@Override
	protected void bindData(List<DynamicObject> targetObjs, PsscOperationContext context) {
		DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
		// Form rows are keyed by number and looked up with each approval entry's tasknumber; an
		// entry with no match is left as converted.
		Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryentity, "number");

		for (DynamicObject dynamicObject : targetObjs) {
			dynamicObject.set("biztype", context.getOperationKey());
			DynamicObjectCollection approveEntry = dynamicObject.getDynamicObjectCollection("entryentity");
			for (DynamicObject entry : approveEntry) {
				DynamicObject newRow = groupEntryMap.get(String.valueOf(entry.getString("tasknumber")));
				if (null != newRow) {
					//优先级
					entry.set("priority", newRow.getString("priority"));
					entry.set("opinion", newRow.getString("opinion"));

					entry.set("approvetype", context.getOperationKey());

				}
			}
		}
	}

	@Override
	protected void process(PsscOperationContext context) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		DynamicObject[] rows = context.getRows();
		List<HandleLogEntity> logEntityList = new ArrayList<>(rows.length);

		DynamicObjectCollection entryRows = context.getView().getModel().getEntryEntity("entryentity");
		// Tasks are matched by primary key against srcbillid; unmatched tasks are neither changed
		// nor counted.
		Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryRows, "srcbillid");

		for (DynamicObject row : rows) {
			DynamicObject newRow = groupEntryMap.get(String.valueOf(row.getPkValue()));
			if (null != newRow) {
				// The log entry is built before priority and opinion are set, so it receives the
				// task with its old values alongside the form row.
				HandleLogEntity logEntity = priorityLog.getLogInfo(context.getView(), row, newRow);
				priorityLog.updateLogInfo(logEntity, context.getView(),row);
				logEntityList.add(logEntity);
				row.set("priority", newRow.getString("priority"));
				row.set("opinion", newRow.getString("opinion"));
				count++;
			}

		}
		// count is zero when no task matched; nothing is then saved and the nothing-to-handle text
		// is set.
		if (count > 0) {

			// Runs in a new transaction of its own, unlike allocation. On any exception the save
			// and the log are rolled back together, and the message tells of the failure.
			TXHandle tx = TX.requiresNew();
			try {
				PsscCommonUtils.saveDynamicObjects(context.getRows());
				PsscHandleLogHelper.log(logEntityList);
				sb.append(ResManager.loadKDString("调整优先级成功，处理的任务数：", "PsscReqPoolPriorityPlugin_0",
						"scm-pssc-formplugin", new Object[0])).append(count).append('\n');
			} catch (Exception e) {
				tx.markRollback();
				logger.error("handle@@@exception：", e);
				sb.append(ResManager.loadKDString("调整优先级失败，请联系管理员。", "PsscReqPoolPriorityPlugin_3",
						"scm-pssc-formplugin", new Object[0]));
				// The base class reads this flag to decide whether an auto-closing form reports
				// the message as an error.
				context.setHandleOk(false);
			} finally {
				tx.close();
			}
		} else {
			sb.append(ResManager.loadKDString("没有需要处理的任务。", "PsscReqPoolPriorityPlugin_1",
					"scm-pssc-formplugin", new Object[0]));
		}
		// The message is set on every path; the base class writes it to the result field.
		context.setMessage(sb);
	}

}
