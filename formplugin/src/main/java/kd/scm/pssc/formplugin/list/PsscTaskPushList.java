/*
 * Reacts to two list operations on task rows once they succeed, pushing each selected task's
 * source purchase-request entry into another bill type. Both paths reload the selected rows from
 * pssc_mytask through getSelectedTaskData and turn each one into a ListSelectedRow keyed by
 * srcbillid and srcentryid on the billentry entry. The src_demand path splits rows into groups by
 * makeRowKey, pushes each group separately with a map of entry id to task id, and hands all
 * results to dealResult for display. The purchase-order path pushes everything in one call, passes
 * the created bills to saveRelation, and switches to a background job above 20000 rows.
 */
package kd.scm.pssc.formplugin.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.plugin.botp.jobtask.BackgroundTaskManager;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scm.pssc.common.utils.PsscCommonUtils;

public class PsscTaskPushList extends AbstractListPlugin {
    /**
     * Separator placed between the five grouping fields in makeRowKey.
     */
    private static final Character SPLITE = '|';

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // A failed operation stops here, so no push runs; a null operation result is treated as
        // success and continues to the switch.
        if (afterDoOperationEventArgs.getOperationResult() != null && !afterDoOperationEventArgs.getOperationResult().isSuccess())
        {
            return;
        }
        // Assumes the event source is an AbstractOperate; any other source would throw
        // ClassCastException. Keys other than the two below do nothing.
        final String key = ((AbstractOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        switch (key) {
            case "pushsrcdemand":
                pushsrcdemand();
                break;
            case "pushorder":
                pushorder();
                break;
            default:
                break;
        }
    }

    private void pushsrcdemand() {
        List<ConvertOperationResult> results = new ArrayList<>();
        DynamicObjectCollection tasks = getSelectedTaskData();
        // Both maps share the same group keys: rowsMap holds the rows to push per group and
        // propertyMap the entry-id-to-task-id pairs sent alongside them.
        Map<String, List<ListSelectedRow>> rowsMap = new HashMap<>(16);
        Map<String, Map<String, Object>> propertyMap = new HashMap<>(16);
        for (DynamicObject task : tasks) {
            String splitType = makeRowKey(task);

            List<ListSelectedRow> listSelectedRows = rowsMap.get(splitType);
            ListSelectedRow row = new ListSelectedRow();
            // Long.parseLong throws NumberFormatException when the id text is not a decimal long,
            // which aborts the whole push.
            row.setPrimaryKeyValue(Long.parseLong(task.getString("srcbillid")));
            row.setEntryEntityKey("billentry");
            row.setEntryPrimaryKeyValue(Long.parseLong(task.getString("srcentryid")));
            // 把分录id与任务单id放在一个map中
            wrapPropetyMap(splitType, propertyMap, task);
            // Rows with an existing key are appended; the first row of a key creates its list.
            if (listSelectedRows != null) {
                listSelectedRows.add(row);
                continue;
            }
            listSelectedRows = new ArrayList<>();
            listSelectedRows.add(row);
            rowsMap.put(splitType, listSelectedRows);

        }
        PushArgs pushArgs = new PushArgs();
        // One PushArgs is reused for every group; only the selected rows and the data parameter
        // change per iteration, so the settings made here apply to all groups.
        pushArgs.setHasRight(false);
        pushArgs.setAutoSave(false);
        pushArgs.setBuildConvReport(true);
        pushArgs.setRuleId("1873292497963603968");
        Set<Map.Entry<String, List<ListSelectedRow>>> entries = rowsMap.entrySet();
        Iterator<Map.Entry<String, List<ListSelectedRow>>> iterator = entries.iterator();
        List<ConvertOperationResult> successResult = new ArrayList<>();
        pushArgs.getCustomParams().put("formId", "pssc_mytask");
        while (iterator.hasNext()) {
            Map.Entry<String, List<ListSelectedRow>> next = iterator.next();
            List<ListSelectedRow> value = next.getValue();
            if (value == null || value.size() <= 0) {
                continue;
            }
            pushArgs.setSelectedRows(value);
            pushArgs.setSourceEntityNumber("pm_purapplybill");
            pushArgs.setTargetEntityNumber("src_demand");
            Map<String, Object> propertyInfos = propertyMap.get(next.getKey());
            // Replaces the previous group's data, so each push carries only its own group's
            // entry-to-task map, serialized to JSON.
            pushArgs.getCustomParams().put("data", SerializationUtils.toJsonString(propertyInfos));
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
            // Results are split so dealResult can prefer successes over failures.
            if (result.isSuccess()) {
                successResult.add(result);
                continue;
            }
            results.add(result);
        }
        // The PushArgs as left after the last group is passed to dealResult for showing reports
        // and target bills.
        dealResult(successResult, results, pushArgs);
    }

    /**
     * Records the task id under its source entry id within the group's map; a duplicate srcentryid
     * in the same group overwrites the earlier task id.
     */
    private void wrapPropetyMap(String splitType, Map<String, Map<String, Object>> propertyMap, DynamicObject task) {
        Map<String, Object> valuesMap = propertyMap.get(splitType);
        if (valuesMap == null) {
            valuesMap = new HashMap<>(16);
            propertyMap.put(splitType, valuesMap);
        }
        valuesMap.put(task.getString("srcentryid"), task.getLong("id"));
    }

    /**
     * If any group succeeded, each failure gets its own report and only the successes are merged;
     * otherwise all failures are merged. For example, if two of three groups succeed, the third is
     * reported and the merged result comes from those two, with their messages joined and success
     * true.
     */
    private void dealResult(List<ConvertOperationResult> successResult, List<ConvertOperationResult> results, PushArgs args) {
        if (successResult.size() > 0) {
            for (ConvertOperationResult failedResult : results) {
                Push.showReport(this.getView(), args, failedResult);
            }
            // From here results holds only the successes, so the merge below skips failures that
            // were already reported one by one.
            results.clear();
            results.addAll(successResult);
        }
        ConvertOperationResult mergeResult = new ConvertOperationResult();
        if (results.size() > 0) {
            // The first result is reused as the merge target and modified in place; the identity
            // check keeps it from being merged into itself.
            mergeResult = results.get(0);
            for (ConvertOperationResult result : results) {
                if (mergeResult == result) {
                    continue;
                }
                mergeResult.setMessage(mergeResult.getMessage() + result.getMessage());
                // Success stays true only if every merged result succeeded.
                mergeResult.setSuccess(mergeResult.isSuccess() && result.isSuccess());
                mergeResult.getCachePageIds().addAll(result.getCachePageIds());
                mergeResult.getCacheTargetObjStr().putAll(result.getCacheTargetObjStr());
                mergeResult.getTargetBillIds().addAll(result.getTargetBillIds());
                mergeResult.getDataMutexSrcBillIds().addAll(result.getDataMutexSrcBillIds());
                mergeResult.getBillReports().addAll(result.getBillReports());
                // The finish time ends as that of the last merged result.
                mergeResult.setFinishedTime(result.getFinishedTime());
            }
        }
        // With no results at all, the freshly created result reaches this check. A failure, or a
        // push that produced no cached pages and no target bills, shows the conversion report
        // instead of bills.
        if (!mergeResult.isSuccess() || mergeResult.getCachePageIds().size() + mergeResult.getTargetBillIds().size()==0) {
            Push.showReport(this.getView(), args, mergeResult);
        } else {
            // Exactly one page or bill opens it directly; for example, two target bill ids give a
            // count of 2 and open the multi-bill view.
            if (mergeResult.getCachePageIds().size() + mergeResult.getTargetBillIds().size() == 1) {
                Push.showTargetBill(this.getView(), args, mergeResult, false);
            } else {
                Push.showMultiTargetBills(this.getView(), args, mergeResult, false);
            }
        }
    }

    /**
     * Builds the grouping key from five task fields joined by '|', e.g. biztype A, currency C,
     * sourceorg O, sourcetype S and srctype T give "A|C|O|S|T". Tasks whose five values match
     * share one push. If getString yields null, StringBuilder appends the text null.
     */
    private String makeRowKey(DynamicObject task) {
        String biztype = task.getString("biztype");
        String currency = task.getString("currency");
        String sourceorg = task.getString("sourceorg");
        String sourcetype = task.getString("sourcetype");
        String srctype = task.getString("srctype");
        StringBuilder sb = new StringBuilder();
        sb.append(biztype).append(SPLITE).append(currency).append(SPLITE).append(sourceorg).append(SPLITE).append(sourcetype).append(SPLITE)
                .append(srctype);
        return sb.toString();
    }

    private DynamicObjectCollection getSelectedTaskData() {
        BillList billList = this.getView().getControl("billlistap");
        // Reads the primary keys checked in the list control billlistap; the query returns only
        // tasks whose id is among them, with the fields both push paths and makeRowKey read.
        Object[] pks = billList.getSelectedRows().getPrimaryKeyValues();
        QFilter filter = new QFilter("id", "in", pks);
        return QueryServiceHelper.query("pssc_mytask",
                "id,srcbillid, srcentryid, biztype,currency,sourceorg,sourcetype,srctype", filter.toArray());
    }

    private void pushorder() {
        DynamicObjectCollection tasks = getSelectedTaskData();

        // All rows go into one list here, with no grouping and no custom parameters.
        List<ListSelectedRow> selectedRowList = new ArrayList<>(8);
        for (DynamicObject task : tasks) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(Long.parseLong(task.getString("srcbillid")));
            row.setEntryEntityKey("billentry");
            row.setEntryPrimaryKeyValue(Long.parseLong(task.getString("srcentryid")));
            selectedRowList.add(row);
        }

        // 单据下推
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("pm_purapplybill");
        pushArgs.setTargetEntityNumber("pm_purorderbill");
        // 是否为单据生成关联报告（下推/转单后，展示单据报告时已经有报告数据）
        pushArgs.setBuildConvReport(false);
        pushArgs.setSelectedRows(selectedRowList);
        // Target bills are saved by the push itself here, unlike the src_demand path, which sets
        // autoSave to false.
        pushArgs.setAutoSave(true);
        pushArgs.setHasRight(false);
        pushArgs.setShowReport(true);
        pushArgs.setBuildConvReport(true);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("pm_purorderbill");
        // Up to 20000 rows are pushed synchronously in this request; more go to a background task.
        if (selectedRowList.size() <= 20000) {
            ConvertOperationResult result = ConvertServiceHelper.push(pushArgs);
            if (result.isSuccess() && result.getCachePageIds().size() + result.getTargetBillIds().size() != 0) {
                // Loads the created target objects with the pm_purorderbill metadata and passes
                // them to PsscCommonUtils.saveRelation before any bill is shown.
                List<DynamicObject> targetObjects = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence, mainType);
                PsscCommonUtils.saveRelation(targetObjects);
                if (result.getCachePageIds().size() + result.getTargetBillIds().size() == 1) {
                    Push.showTargetBill(this.getView(), pushArgs, result, false);
                } else {
                    // 展示多页面情况下返回的下推结果
                    Push.showMultiTargetBills(this.getView(), pushArgs, result, false);
                }
            } else {
                // 展示单据/多页面情况下返回的下推报告
                Push.showReport(this.getView(), pushArgs, result);
            }
        } else {
            // 后台作业
            pushArgs.setShowReport(true);
            // The background job receives the same PushArgs; nothing is shown here beyond the tip.
            pushAndSaveBackGround(pushArgs);
        }
    }

    private void pushAndSaveBackGround(PushArgs args) {
        BackgroundTaskManager pushAndSaveJob = BackgroundTaskManager.newInstance(this.getView());
        // Dispatches the push through a BackgroundTaskManager bound to this view, then shows a tip
        // that the count exceeded 20000 and the push runs in the background.
        pushAndSaveJob.dispatchBackgroundTask(args);
        this.getView().showTipNotification(ResManager.loadKDString("下推数量超过20000条, 已转后台执行。", "PsscTaskPushList_0", "scm-pssc-formplugin", new Object[0]));
    }

}
