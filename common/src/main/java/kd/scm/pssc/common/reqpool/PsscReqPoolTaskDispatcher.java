/*
 * Sends the rows that a list operation succeeded on to a follow-up handling step. afterDoOperation
 * skips a fixed set of operation keys. For the others it hides the result message and either
 * dispatches at once or first asks the user to confirm when only some rows passed. initContext
 * packs the successful keys, the view and the operation key into a context. handleTask then opens
 * a page for them or processes them directly.
 */
package kd.scm.pssc.common.reqpool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.utils.OpenFormUtils;
import kd.scm.pssc.common.utils.PsscCommonUtils;

/**
 * 需求池行操作，
 * 
 *
 */
public class PsscReqPoolTaskDispatcher extends AbstractListPlugin {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

		super.afterDoOperation(afterDoOperationEventArgs);

		AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
		String opKey = operate.getOperateKey();
		// These operation keys get no follow-up dispatch.
		switch(opKey) {
			case "refresh":
			case "close":
			case "modify":
			case "push":
			case "logquery":
			case "attach":
			case "pushorder":
			case "viewlog":
				//跳过不作处理
				break;
			default:
				OperationResult result = afterDoOperationEventArgs.getOperationResult();
				if (null == result) { return; }
				int successPkIdCount = result.getSuccessPkIds().size();
				// When no row succeeded, the result message is left as it is and nothing is
				// dispatched.
				if (successPkIdCount <= 0) { break; }

				result.setShowMessage(false);
				// An operation carrying a sourcename variable is dispatched only when the value is
				// MessageCallBackType, and it never asks for confirmation.
				if (operate.getOption().containsVariable("sourcename")) {
					String sourceName = operate.getOption().getVariableValue("sourcename");
					if ("MessageCallBackType".equals(sourceName)) {
						PsscOperationContext context = initContext(afterDoOperationEventArgs);
						handleTask(context);
					}
					break;
				}
				int count = result.getBillCount();
				// For example, with 5 rows selected and 3 passed, the confirm title shows 5 and 3
				// and its text lists the validation errors.
				if (count == successPkIdCount) {
					PsscOperationContext context = initContext(afterDoOperationEventArgs);
					handleTask(context);
				} else {
					String title = String.format(ResManager.loadKDString( "已选择%1$s条，可处理%2$s条，是否继续？", "PsscReqPoolTaskDispatcher_1", "scm-pssc-common"), count, result.getSuccessPkIds().size());
					this.getView().showConfirm(title, getOperationResult(result), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("reqpoolcalbackid", operate));
				}
				break;
		}
	}

	/**
	 * 返回校验错误信息
	 * @param result 操作结果
	 * @return
	 */
	public String getOperationResult(OperationResult result) {
		// Every error message from each failed validation is added with a newline, so a result
		// with no errors gives an empty string.
		StringBuilder sb = new StringBuilder();
		result.getBillNos();
		ValidateResultCollection col = result.getValidateResult();
		List<ValidateResult> list = col.getValidateErrors();
		for (ValidateResult vr : list ) {
			List<OperateErrorInfo> errInfoList = vr.getAllErrorInfo();
			for (OperateErrorInfo info : errInfoList) {
				sb.append(info.getMessage());
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * 初始化上下文
	 * 
	 * @param evt
	 * @return
	 */
	public PsscOperationContext initContext(AfterDoOperationEventArgs evt) {

		OperationResult result = evt.getOperationResult();
		PsscOperationContext context = new PsscOperationContext();
		List<Object> pkIds = result.getSuccessPkIds();
		// Each key is cast to Long, so keys of any other type throw ClassCastException.
		Set<Long> selectIds = new HashSet<>(pkIds.size());
		for (Object pkId : pkIds) {
			selectIds.add( (Long) pkId);
		}

		context.setView(this.getView());
		context.setHandleIds(selectIds);
		context.setOperationKey(((AbstractOperate) evt.getSource()).getOperateKey());

		return context;
	}

	/**
	 * 分发任务
	 * 
	 * @param context
	 */
	public void handleTask(PsscOperationContext context) {

		if (context.isVerifyOk()) {
			Map<String, Object> paramMap = new HashMap<String, Object>(4);
			paramMap.put("handle_ids", context.getHandleIds());
			paramMap.put("opkey", context.getOperationKey());
			paramMap.put("entitykey", this.getView().getEntityId());

			// The form number comes from the operation key. Contract matching has its own page in
			// a new tab and returns early, so it gets no success notification.
			String opNumber = PsscCommonUtils.getOpNumber(context.getOperationKey(), "", "");
			
			if ("matchcontract".equals(context.getOperationKey())) {
				OpenFormUtils.openDynamicPage(this.getView(), "pssc_matchcontract", ShowType.MainNewTabPage, paramMap, new CloseCallBack(this, opNumber));
				return;
			}
			
			QFilter qfilter = new QFilter("number", "=", opNumber);
			// If a form with that number is registered in bos_objecttype, it opens modally with a
			// close callback keyed by the same number. Otherwise the rows are processed in place.
			if (QueryServiceHelper.exists("bos_objecttype", qfilter.toArray())) {
				OpenFormUtils.openDynamicPage(this.getView(), opNumber, ShowType.Modal, paramMap, new CloseCallBack(this, opNumber));
			} else {
				directProcess(context);
			}
			
			if (context.isHandleOk() && null != context.getMessage()) {
				this.getView().showSuccessNotification(context.getMessage().toString(), 5000);
			}
		}
	}

	private void directProcess(PsscOperationContext context) {
	}
}
