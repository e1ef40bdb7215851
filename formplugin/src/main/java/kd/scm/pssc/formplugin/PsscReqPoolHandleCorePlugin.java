/*
 * Runs the confirm flow shared by the task-handling forms; subclasses supply the permission check,
 * data binding and processing. When new data is created, it loads the tasks named by the
 * handle_ids parameter and fills the entry rows with defaults. Before confirm it cancels the
 * operation if checkHasPermission fails. After a successful confirm it rebuilds the context and,
 * if tasks load, runs the subclass's process, or pushes the tasks into pssc_task_approve bills
 * when approval is configured. In both cases the context message goes to the result field and the
 * confirm button is hidden; the parent may then be refreshed and this form closed.
 */
package kd.scm.pssc.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.utils.PsscCommonUtils;

/**
 * 任务处理核心插件类
 * <p>
 * 对AbstractFormPlugin类进行了封装，主要是对参数信息进行封装到上下文对象
 */
public abstract class PsscReqPoolHandleCorePlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(PsscReqPoolHandleCorePlugin.class);

	@Override
	public void afterCreateNewData(EventObject e) {
		initPage();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operate = ((AbstractOperate) args.getSource()).getOperateKey();
		// Only confirm is gated by the permission check; other operations on this form skip it.
		if ("confirm".equals(operate) && !this.checkHasPermission()) {
			this.showWithoutPermMessage();
			args.setCancel(true);
		}
	}

	/**
	 * 无权限时给出的提示信息
	 */
	protected abstract void showWithoutPermMessage();

	/**
	 * 是否有操作权限
	 * 
	 * @return true 有权限；false 无权限
	 */
	protected abstract boolean checkHasPermission();

	/**
	 * 确认后处理任务，设置按钮不可用，并按需刷新父界面
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String opKey = ((AbstractOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
		switch (opKey) {
		case "confirm":
			if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
				// The context is rebuilt rather than kept from initPage, so tasks are reloaded in
				// their state at confirm time. If none load, initContext marks the context not
				// succeeded and handleTask is skipped.
				PsscOperationContext context = initContext();
				if (context.isSucced()) {
					handleTask(context);
				}
			}
			break;
		default:
			break;
		}
	}

	private void handleTask(PsscOperationContext context) {
		// Only one path runs: the direct change through process, or the approval bills.
		boolean ifapprove = isIfapprove(context);
		if (!ifapprove) {
			//走正常流程
			process(context);
		} else {
			//需要审批流程
			doApprove(context);
		}

		// 对表单赋值
		getModel().setValue("result", context.getMessage());
		// With confirm hidden after one run, the form has no button to handle the same tasks
		// again.
		getView().setVisible(Boolean.FALSE, new String[] { "confirm" });

		// 是否刷新父页面
		if (getModel().getDataEntity().getBoolean("isautorefresh")) {
			// The parent is found by the page id it used to open this form; if it is gone, no
			// refresh is sent.
			IFormView parentView = getView().getView(getView().getFormShowParameter().getParentPageId());
			if (parentView != null) {
				parentView.invokeOperation("refresh");
				getView().sendFormAction(parentView);
			}
		}
		// 是否关闭界面
		if (getModel().getDataEntity().getBoolean("isautoclose")) {
			// A failed handling is told to the parent as an error.
			if (null != context.getMessage()) {
				if (context.isHandleOk()) {
					getView().getParentView().showSuccessNotification(context.getMessage().toString());
				} else {
					getView().getParentView().showErrorNotification(context.getMessage().toString());
				}
			}
			// The form closes whether handling succeeded or failed, once the message has been
			// shown on the parent.
			getView().close();
		}
	}

	private boolean isIfapprove(PsscOperationContext context) {
		String operationKey = context.getOperationKey();
		// Approval is needed only when a pssc_approve_config record has number equal to the
		// operation key, enable 1, status C and ifapprove 1. With no such record, the direct path
		// is taken.
		QFilter filter = new QFilter("number", "=", operationKey);
		filter.and(new QFilter("enable", "=", "1"));
		filter.and(new QFilter("status", "=", "C"));
		filter.and(new QFilter("ifapprove", "=", "1"));
		boolean exists = QueryServiceHelper.exists("pssc_approve_config", filter.toArray());
		return exists;
	}

	private void doApprove(PsscOperationContext context) {
		DynamicObject[] rows = context.getRows();
		PushArgs pushArgs = new PushArgs();
		// The push converts pssc_mytask tasks into pssc_task_approve bills using a fixed
		// conversion rule. It skips the user right check, saves the targets and builds no
		// conversion report.
		pushArgs.setHasRight(false);
		pushArgs.setAutoSave(true);
		pushArgs.setBuildConvReport(false);
		pushArgs.setSourceEntityNumber("pssc_mytask");
		pushArgs.setTargetEntityNumber("pssc_task_approve");
		pushArgs.setRuleId("1899386622890433536");

		List<ListSelectedRow> selectedRowList = new ArrayList<>(8);
		for (DynamicObject row : rows) {
			ListSelectedRow listSelectedRow = new ListSelectedRow();
			// Each loaded task becomes one selected source row, identified by its id.
			listSelectedRow.setPrimaryKeyValue(row.getLong("id"));
			selectedRowList.add(listSelectedRow);
		}
		pushArgs.setSelectedRows(selectedRowList);
		ConvertOperationResult result;

		try {
			result = ConvertServiceHelper.push(pushArgs);
		} catch (Exception e) {
			String logMsg = ResManager.loadKDString("生成任务审批发生了错误，请联系管理员。", "PsscReqPoolHandleCorePlugin_0",
					"scm-pssc-formplugin", new Object[0]);
			logger.info(logMsg);
			approveFailed(context);
			return;
		}
		MainEntityType mainType = EntityMetadataCache.getDataEntityType("pssc_task_approve");
		if (result.isSuccess()) {
			// Target bills are loaded back so bindData can copy the form values onto them before
			// they are saved.
			List<DynamicObject> targetObjects = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
					mainType);

			this.bindData(targetObjects, context);

			// Submit runs only if save succeeded, so opResult holds the result of the last step
			// that ran.
			OperationResult opResult = OperationServiceHelper.executeOperate("save", "pssc_task_approve",
					targetObjects.toArray(new DynamicObject[0]), null);
			if (opResult.isSuccess()) {
				opResult = OperationServiceHelper.executeOperate("submit", "pssc_task_approve",
						targetObjects.toArray(new DynamicObject[0]), null);
			}
			// A bill that fails save or submit leaves the tasks as they are.
			if (!opResult.isSuccess()) {
				approveFailed(context);
				return;
			}

			// When the bill parameter submitandaudit is on, the bills are audited at once and the
			// tasks are not re-saved here. Otherwise every task is saved with approvestatus A
			// while it waits for approval.
			Boolean submitandaudit = (Boolean) ParamUtil.getBillParam("pssc_task_approve", "submitandaudit");
			if (submitandaudit) {
				OperationServiceHelper.executeOperate("audit", "pssc_task_approve",
						targetObjects.toArray(new DynamicObject[0]), null);
				String successMessage = ResManager.loadKDString("处理成功。", "PsscReqPoolHandleCorePlugin_2",
						"scm-pssc-formplugin", new Object[0]);
				context.setMessage(successMessage);
			} else {
				saveTaskStatus(context);
				String successMessage = ResManager.loadKDString("处理成功，请关注审批状态。", "PsscReqPoolHandleCorePlugin_1",
						"scm-pssc-formplugin", new Object[0]);
				context.setMessage(successMessage);
			}
		} else {
			String logMsg = "push exception, reason:" + result.getMessage();
			logger.info(logMsg);
			approveFailed(context);
		}

	}

	private void approveFailed(PsscOperationContext context) {
		// Sets the shared failure text and clears handleOk, so an auto-closing form reports it to
		// the parent as an error.
		context.setMessage(ResManager.loadKDString("生成任务审批发生了错误，请联系管理员。", "PsscReqPoolHandleCorePlugin_0",
				"scm-pssc-formplugin", new Object[0]));
		context.setHandleOk(false);
	}

	private void saveTaskStatus(PsscOperationContext context) {
		DynamicObject[] rows = context.getRows();
		for (DynamicObject row : rows) {
			// approvestatus A is written on every loaded task, whether or not it had a form row.
			row.set("approvestatus", "A");
		}
		SaveServiceHelper.save(rows);

	}

    /**
     * 实现将界面参数绑定到 审批单对应的实体参数中
     * 
     * @param targetObjs 转换的审批单
     * @param context 上下文，包含界面参数
     */
    protected abstract void bindData(List<DynamicObject> targetObjs, PsscOperationContext context);
    

	/**
	 * 处理逻辑，由相应的子类实现
	 * 
	 * @param context
	 */
	protected abstract void process(PsscOperationContext context);

	/**
	 * 加载表单数据
	 */
	private void initPage() {
		PsscOperationContext context = initContext();

		Set<String> excludeFields = new HashSet<>();
		// opinion is left out of the defaults, so it is not filled from the tasks.
		excludeFields.add("opinion");
		PsscCommonUtils.setEntryDefaultValue(context.getView(), "entryentity", excludeFields,
				context.getRows());

	}

	/**
	 * 初始化一些参数，返回到上下文
	 * 
	 * @return 上下文
	 */
	protected PsscOperationContext initContext() {
		PsscOperationContext context = new PsscOperationContext();
		// 处理对象的id集合
		Set<Long> handleIds = PsscCommonUtils.getHandleIdsFromView(getView(), "handle_ids");

		context.setHandleIds(handleIds);
		String opKey = (String) PsscCommonUtils.getCustomParamValue(getView(), "opkey");

		context.setOperationKey(opKey);
		context.setView(getView());

		// 从 pssc_mytask 中加载任务
		QFilter qfilter = new QFilter("id", "in", context.getHandleIds());
		// Tasks are loaded by id. When none match, succed is set false and neither rows nor
		// targetObjs are set on the context.
		DynamicObject[] rows = PsscCommonUtils.loadBillObjsByQFilter("pssc_mytask", qfilter);

		if (null == rows || rows.length == 0) {

			context.setSucced(false);
		} else {
			DynamicObjectCollection targetCols = getModel().getEntryEntity("entryentity");
			// targetObjs is the live entry collection of this form, not a copy.
			context.setTargetObjs(targetCols);
			context.setRows(rows);
		}

		return context;
	}

}
