/*
 * Limits the list to one bill type and runs two bill-generation paths. setFilter looks up the type
 * from the list's bill form id and falls back to the billTypeForm custom parameter. If a type is
 * found it filters by that type; if not, it excludes two fixed type ids. beforeShowBill and the
 * resubmit path pass billTypeForm on to the forms they open. A push with more than one distinct
 * selected key sets multiBill. A successful resubmit turns the selected ids into
 * pm_requirapplybill bills through BotpHepler and shows the result. F7 lookups on billtype fields
 * get a type filter from ReqApplyBillHelper.
 */
package kd.scm.pssc.formplugin.list;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.scm.pssc.business.helper.BotpHepler;
import kd.scm.pssc.business.helper.ReqApplyBillHelper;
import kd.scm.pssc.business.pojo.ReturnResultInfo;

import org.apache.commons.lang3.StringUtils;

public class PsscReqApplyBillList extends AbstractTreeListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        if (source instanceof Push) {
            Push push = (Push) source;
            String operateKey = push.getOperateKey();
            if (StringUtils.equals(operateKey, "push")) {
                ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                // A set counts rows that share a primary key only once. For example, rows with
                // keys 10, 10 and 11 give two ids, which sets multiBill.
                Set<Object> ids = new HashSet<>(listSelectedData.size());
                for (Iterator<ListSelectedRow> iterator = listSelectedData.iterator(); iterator.hasNext();) {
                    ListSelectedRow next = iterator.next();
                    ids.add(next.getPrimaryKeyValue());
                }
                if (ids.size() > 1) {
                    push.getOption().setVariableValue("multiBill", "1");
                }
            }
        }
        // The variable is set before super.beforeDoOperation, so it is already on the push options
        // when the operation continues.
        super.beforeDoOperation(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Only fields under the billtype reference get the bill-type filter, which is added
        // through the F7 event's own filter list.
        if (StringUtils.isNotBlank(fieldName) && fieldName.contains("billtype.")) {
            String billFormId = ((ListView) getView()).getBillFormId();
            List<QFilter> qfilters = args.getQfilters();
            ReqApplyBillHelper.addBillTypeFilter(billFormId, qfilters);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        IFormView view = getView();
        if (view instanceof ListView) {
            String billFormId = ((ListView) view).getBillFormId();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            Object billTypeForm = customParams.get("billTypeForm");
            long reqBillType = ReqApplyBillHelper.getReqBillType(billFormId);
            // 0 is taken to mean that the bill form id gave no type, and only then is billTypeForm
            // tried. If both give 0, the else branch excludes the two fixed types rather than
            // filtering by one.
            if (reqBillType == 0L && billTypeForm != null) {
                reqBillType = ReqApplyBillHelper.getReqBillType((String) billTypeForm);
            }
            if (reqBillType != 0L) {
                e.getQFilters().add(new QFilter("billtype", "=", reqBillType));
            } else {
                // 未确定单据类型时，排除这两种单据类型
                e.getQFilters().add(new QFilter("billtype", "not in", new Long[] {1868906308766414848L,
                        1868906708617803776L}));
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        switch (operateKey) {
            case "resubmit":
                // 重新提交
                IListView listView = (IListView) getView();
                // The keys come from the list's current selection, read after the operation has
                // finished.
                Object[] primaryKeyValues = listView.getSelectedRows().getPrimaryKeyValues();
                OperationResult operationResult = arg.getOperationResult();
                // On failure nothing happens. On success with no selected rows, an error tip is
                // shown instead.
                if (operationResult.isSuccess()) {
                    if (primaryKeyValues.length > 0) {
                        Map<String, String> param = new HashMap<>(1);
                        // As on the push path, multiBill is sent only when two or more keys are
                        // selected. resubmit=1 is sent on every call.
                        if (primaryKeyValues.length > 1) {
                            param.put("multiBill", "1");
                        }
                        // 重新提交
                        param.put("resubmit", "1");
                        // pm_requirapplybill is both the source and the target entity, with save
                        // as the operation, so the selected bills produce bills of the same
                        // entity.
                        ReturnResultInfo resultInfo = BotpHepler.botpGenerateTargetBillByBillIds(primaryKeyValues,
                                "pm_requirapplybill", "pm_requirapplybill", "save", param);
                        Map<String, Object> showParams = new HashMap<>(1);
                        // Passes on this list's billTypeForm, the same parameter that setFilter
                        // falls back to when it resolves the type.
                        showParams.put("billTypeForm", getView().getFormShowParameter().getCustomParam("billTypeForm"));
                        // 显示生成的需求申请单
                        BotpHepler.showFormByOpResult(resultInfo, getView(), "pm_requirapplybill",
                                showParams);
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("请选择需要重新提交的需求申请单。",
                                "PsscReqApplyBillList_0", "scm-pssc-formplugin", new Object[0]));
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * 打开单据前传递单据类型表单参数
     * 
     * @param e 列表界面显示单据页面事件
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        IFormView view = getView();
        if (view instanceof ListView) {
            e.getParameter().getCustomParams()
                    .put("billTypeForm", view.getFormShowParameter().getCustomParam("billTypeForm"));
        }

    }
}
