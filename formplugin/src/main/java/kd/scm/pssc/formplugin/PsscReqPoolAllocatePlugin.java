/*
 * Handles the allocate operation on tasks loaded from pssc_mytask, taking the new values for each
 * task from the form's entryentity rows. The base class calls checkHasPermission before confirm
 * runs. After a successful confirm it calls process for a direct change, or bindData when approval
 * is configured for the operation key. process copies handler, sourceorg, purgroup and opinion
 * from the matching form row, adds the handler's operator to the task's partners, builds one
 * handle log per changed task, and saves everything in one transaction. beforeBatchFillEntry
 * limits batch fill of the handler column to rows whose sourceorg matches the current row's.
 */
package kd.scm.pssc.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscAllocateLog;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.utils.MultiBasedataUtils;
import kd.scm.pssc.common.utils.PsscCommonUtils;
import kd.scm.pssc.common.utils.PsscTaskPoolUtil;

/**
 * 任务池分配插件
 */
public final class PsscReqPoolAllocatePlugin extends PsscReqPoolHandleCorePlugin {
	/**
	 * Builds the log detail and fills each allocation log entry; only process uses it.
	 */
	private PsscHandleLogService psscAllocateLog = new PsscAllocateLog();

	private static Log logger = LogFactory.getLog(PsscReqPoolAllocatePlugin.class);

	@Override
	protected void showWithoutPermMessage() {
		// Called by the base class when confirm is cancelled because the allocate permission check
		// failed.
		this.getView().showErrorNotification(
				ResManager.loadKDString("无“任务管理”的“分配”权限，请联系管理员。", "PsscReqPoolAllocatePlugin_9",
						"scm-pssc-formplugin", new Object[0]));
		
	}

	@Override
	protected boolean checkHasPermission() {
		// Checks the current user against a permission item of pssc_taskmanage in the pssc app;
		// false makes the base class cancel confirm.
		return PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(),
				AppMetadataCache.getAppInfo("pssc").getId(), "pssc_taskmanage",
				"3GRT/S/FIMNK");
	}

	/**
	 * 将界面的参数保存到审批单对象上
	 * 
	 * @param targetObjs
	 *            审批单对象
	 * @param context
	 *            上下文
	 */
	@Override
	protected void bindData(List<DynamicObject> targetObjs, PsscOperationContext context) {
		DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
		// Approval entries are matched to form rows by task number: the map is keyed by each form
		// row's number and looked up with the entry's tasknumber. An entry with no matching row
		// keeps the values the conversion gave it.
		Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryentity, "number");

		for (DynamicObject dynamicObject : targetObjs) {
			// biztype and approvetype both receive the operation key, so the approval bill records
			// which operation it applies.
			dynamicObject.set("biztype", context.getOperationKey());
			DynamicObjectCollection approveEntry = dynamicObject
					.getDynamicObjectCollection("entryentity");
			for (DynamicObject entry : approveEntry) {
				DynamicObject newRow = groupEntryMap.get(String.valueOf(entry.getString("tasknumber")));
				if (null != newRow) {

					entry.set("opinion", newRow.getString("opinion"));
					// 重新分配处理人
					entry.set("newhandler_id", newRow.getLong("handler.id"));
					entry.set("newhandler", newRow.get("handler"));
					// 采购组
					entry.set("newpurgroup_id", newRow.getLong("purgroup.id"));
					entry.set("newpurgroup", newRow.get("purgroup"));
					// 采购组织
					entry.set("newsourceorg_id", newRow.getLong("sourceorg.id"));
					entry.set("newsourceorg", newRow.get("sourceorg"));

					entry.set("approvetype", context.getOperationKey());

				}
			}
		}
	}

	/**
	 * 处理分配任务
	 * 
	 * @param context
	 */
	@Override
	public void process(PsscOperationContext context) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		DynamicObject[] rows = context.getRows();
		List<HandleLogEntity> logEntityList = new ArrayList<>(rows.length);

		DynamicObjectCollection entryRows = context.getView().getModel().getEntryEntity("entryentity");
		// Here form rows are keyed by srcbillid, the task's primary key, not by number as in
		// bindData. A task with no matching form row is left unchanged and is not counted.
		Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryRows, "srcbillid");

		for (DynamicObject row : rows) {

			DynamicObject newRow = groupEntryMap.get(String.valueOf(row.getPkValue()));
			if (null != newRow) {
				DynamicObject handler = newRow.getDynamicObject("handler");
				if (null != handler) {
					// The handler's operator user becomes the task's handleuser and is added to
					// the set of existing partner ids, so current partners stay and the user
					// appears once.
					Long userId = handler.getLong("operatorid.id");
					row.set("handleuser", userId);
					DynamicObjectCollection partnerRows = row.getDynamicObjectCollection("partners");
					Set<Long> idSet = partnerRows.stream().map(partner -> partner.getLong("fbasedataid.id"))
							.collect(Collectors.toSet());
					idSet.add(userId);
					MultiBasedataUtils.setMultiBasedataForBillObj(row, idSet, "partners");
				}
				// handler and sourceorg are copied even when empty. purgroup is overwritten only
				// when the form row has one, so a blank purgroup keeps the task's current group.
				row.set("handler", newRow.get("handler"));
				row.set("sourceorg", newRow.get("sourceorg"));
				DynamicObject groupObj = newRow.getDynamicObject("purgroup");
				if (null != groupObj) {
					row.set("purgroup", groupObj);
				}
				PsscTaskPoolUtil.setHandleStatus(row, true);
				String opinion = newRow.getString("opinion");
				row.set("opinion", opinion);
				// Remark and detail are built outside the transaction, after the task already
				// carries its new values.
				String remark = this.getRemark(handler, groupObj);
				String detail = psscAllocateLog.getDetail(row, newRow);
				HandleLogEntity logEntity = PsscHandleLogHelper.getLogInfo(remark, detail);
				psscAllocateLog.updateLogInfo(logEntity, context.getView(), row);
				logEntityList.add(logEntity);
				count++;
			}

		}
		// count is zero when no task matched a form row; nothing is then saved and the
		// nothing-to-allocate text is set.
		if (count > 0) {

			// The save, the handle log and the syncdata and sendmsg operations share one
			// transaction. Any exception rolls all of them back, and the failure text is
			// appended in place of the success text.
			TXHandle tx = TX.required();
			try {
				PsscCommonUtils.saveDynamicObjects(context.getRows());
				PsscHandleLogHelper.log(logEntityList);
				OperationServiceHelper.executeOperate("syncdata", "pssc_mytask",
						context.getRows(), null);
				OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask",
						context.getRows(), null);
				sb.append(ResManager.loadKDString("分配任务成功，分配的任务数：", "PsscReqPoolAllocatePlugin_2",
						"scm-pssc-formplugin", new Object[0]));

				// Example: three matched tasks give the success text followed by 3 and a newline.
				sb.append(count).append('\n');
			} catch (Exception e) {
				tx.markRollback();
				logger.error("handle@@@exception：", e);
				sb.append(ResManager.loadKDString("分配任务失败，请联系管理员。", "PsscReqPoolAllocatePlugin_10",
						"scm-pssc-formplugin", new Object[0]));
				// The base class reads this flag to decide whether an auto-closing form reports
				// the message to the parent as an error.
				context.setHandleOk(false);
			} finally {
				tx.close();
			}
		} else {
			sb.append(ResManager.loadKDString("没有需要分配的任务。", "PsscReqPoolAllocatePlugin_3",
					"scm-pssc-formplugin", new Object[0]));
		}

		// The message is set on every path; the base class writes it to the result field.
		context.setMessage(sb);
	}

	/**
	 * 获取处理日志摘要：当前用户名 + “分配给” + 处理人名称
	 * 
	 * @param handler
	 *            处理人
	 * @param handleGroup
	 *            采购组
	 * @return 日志摘要
	 */
	private String getRemark(DynamicObject handler, DynamicObject handleGroup) {
		StringBuilder remarkSb = new StringBuilder();
		// The summary is the current user name, a space, the localized allocate-to text and the
		// handler's operatorname; with no handler it ends after the allocate-to text.
		remarkSb.append(RequestContext.get().getUserName()).append(' ').append(
				ResManager.loadKDString("分配给 ", "PsscReqPoolAllocatePlugin_4", "scm-pssc-formplugin", new Object[0]));
		if (null != handler) {
			remarkSb.append(handler.getString("operatorname"));
		}

		return remarkSb.toString();
	}

	@Override
	public void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
		super.beforeBatchFillEntry(e);
		final IDataModel model = this.getModel();
		// The new condition is ANDed onto the predicate left by the base call, so it can only
		// exclude more rows.
		e.setPredicate(e.getPredicate().and(rowItem -> {
			IDataEntityProperty selProp = rowItem.getSelProp();
			int row = rowItem.getRow();
			switch (selProp.getName()) {
			// Only the handler column is filtered: a target row is filled only when it and the
			// current entryentity row both have a sourceorg with equal ids. Example: if the
			// current row's sourceorg id is 10, a row with id 10 is filled, while a row with id 20
			// or an empty sourceorg is skipped. Every other column passes.
			case "handler":
				DynamicObject sourceorg = (DynamicObject) model.getValue("sourceorg", row);
				if (sourceorg == null)
					return false;
				int currentRow = model.getEntryCurrentRowIndex("entryentity");
				DynamicObject currentRowCompareValue = (DynamicObject) model.getValue("sourceorg", currentRow);
				if (currentRowCompareValue == null)
					return false;
				return sourceorg.getLong("id") == currentRowCompareValue.getLong("id");
			}
			return true;
		}));
	}
}
