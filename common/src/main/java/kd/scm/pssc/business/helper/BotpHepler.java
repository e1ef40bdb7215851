/*
 * Pushes source bills to a target entity through the conversion service, runs an operation on the
 * unsaved results, and reports the outcome in a ReturnResultInfo. A second method turns that
 * result into UI. botpGenerateTargetBillByBillIds fills the result's success flag, message and
 * bill IDs, and showFormByOpResult reads only those three, so the two are meant to be called in
 * that order. A failure at either the push or the operation stops early with success left false.
 */
package kd.scm.pssc.business.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.business.pojo.ReturnResultInfo;
import kd.scm.pssc.common.utils.OpenFormUtils;

/**
 * 单据转换工具类
 */
public class BotpHepler {

    /**
     * 将单据的全部分录下推生成目标单，并对生成的单据执行操作
     * 
     * @param billIds 源单ID
     * @param srcEntity 源单标识
     * @param targetEntity 目标单标识
     * @param opKey 对目标单执行的操作
     * @param params 下推自定义参数
     * @return 是否成功、提示信息及生成的单据ID
     */
    public static ReturnResultInfo botpGenerateTargetBillByBillIds(Object[] billIds, String srcEntity, String targetEntity,
            String opKey, Map<String, String> params) {
        // success starts false, so each early return below reports failure without having to set
        // it.
        ReturnResultInfo resultInfo = new ReturnResultInfo();
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntity);
        pushArgs.setTargetEntityNumber(targetEntity);
        pushArgs.setHasRight(false);
        // The push does not save the targets; they exist only in memory until the operation below
        // processes them.
        pushArgs.setAutoSave(false);
        pushArgs.getCustomParams().putAll(params);
        // Each source ID becomes one selected row with no entry ID, so each whole bill is pushed
        // with all its entries; three IDs give three rows.
        List<ListSelectedRow> selectedRows = new ArrayList<>(billIds.length);
        for (Object billId : billIds) {
            selectedRows.add(new ListSelectedRow(billId));
        }
        pushArgs.setSelectedRows(selectedRows);
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
        if (!pushResult.isSuccess()) {
            resultInfo.setMessage(pushResult.getMessage());
            return resultInfo;
        }
        // Builds the target objects from the push result, resolving references through loadRefence
        // against the target entity's metadata.
        List<DynamicObject> targetObjs = pushResult.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
                EntityMetadataCache.getDataEntityType(targetEntity));
        OperationResult opResult = OperationServiceHelper.executeOperate(opKey, targetEntity,
                targetObjs.toArray(new DynamicObject[0]), null);
        // Collects every validation error message, one per line; if the operation fails without
        // validation errors, the message is an empty string.
        if (!opResult.isSuccess()) {
            StringBuilder sb = new StringBuilder();
            for (ValidateResult validateResult : opResult.getValidateResult().getValidateErrors()) {
                for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
                    sb.append(errorInfo.getMessage()).append('\n');
                }
            }
            resultInfo.setMessage(sb.toString());
            return resultInfo;
        }
        resultInfo.setSuccess(true);
        // Only the IDs of targets that the operation succeeded on are returned.
        resultInfo.getBillIds().addAll(opResult.getSuccessPkIds());
        return resultInfo;
    }

    /**
     * 显示生成的单据：失败提示信息，一张单据打开单据，多张打开过滤出这些单据的列表
     */
    public static void showFormByOpResult(ReturnResultInfo resultInfo, IFormView view, String entity,
            Map<String, Object> params) {
        if (!resultInfo.isSuccess()) {
            view.showErrorNotification(resultInfo.getMessage());
        } else if (resultInfo.getBillIds().size() == 1) {
            OpenFormUtils.openBillPage(view, entity, resultInfo.getBillIds().get(0), BillOperationStatus.EDIT,
                    ShowType.MainNewTabPage, params, null);
        } else {
            // Reached for two or more IDs, and also for a successful result with no IDs, which
            // opens the list filtered on an empty ID set.
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId(entity);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.getCustomParams().putAll(params);
            parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", resultInfo.getBillIds()));
            view.showForm(parameter);
        }
    }
}
