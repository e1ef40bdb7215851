/*
 * Reassigns selected tasks to a new handler chosen per form row, then saves them. registerListener
 * hooks the newhandler lookup to beforeF7Select, which limits candidates to enabled operator
 * groups, and beforeBatchFillEntry limits batch fill of newhandler to rows sharing the current
 * row's sourceorg. bindData writes the row choices into approval entries matched by task number.
 * process matches tasks to rows by srcbillid, changes handler, partners, sourceorg, opinion and
 * purgroup, then saves, logs, syncs and sends messages in one new transaction.
 */
package kd.scm.pssc.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.log.PsscTransmitLog;
import kd.scm.pssc.common.utils.MultiBasedataUtils;
import kd.scm.pssc.common.utils.PsscCommonUtils;

/**
 * 转交任务插件
 *
 */
public final class PsscReqPoolTransmitPlugin extends PsscReqPoolHandleCorePlugin implements BeforeF7SelectListener {

    /**
     * Builds the transmit records written with the task save in process().
     */
    private PsscHandleLogService psscHandleLogService = new PsscTransmitLog();
    private static Log logger = LogFactory.getLog(PsscReqPoolTransmitPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be missing from the form, hence the null check before registering the
        // listener.
        BasedataEdit handler = (BasedataEdit) this.getControl("newhandler");
        if (null != handler) {
            handler.addBeforeF7SelectListener(this::beforeF7Select);
        }
    }

    @Override
    protected void showWithoutPermMessage() {
        getView().showErrorNotification(ResManager.loadKDString("无“我的任务”的“转交”权限，请联系管理员。",
                "PsscReqPoolTransmitPlugin_2", "scm-pssc-formplugin", new Object[0]));
    }

    @Override
    protected boolean checkHasPermission() {
        // Checks the current user against the pssc app and the pssc_mytask entity; the permission
        // item code is passed unchanged.
        return PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(),
                AppMetadataCache.getAppInfo("pssc").getId(), "pssc_mytask", "3GRVZWLZI+9O");
    }

    /**
     * Copies the new handler, purchase group, opinion and sourceorg from each form row into the
     * approval entries matched by tasknumber. The row's sourceorg is stored as newsourceorg.
     */
    @Override
    protected void bindData(List<DynamicObject> targetObjects, PsscOperationContext context) {
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        // Form rows are keyed by their number so each approval entry can find its row through
        // tasknumber.
        Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryentity, "number");
        for (DynamicObject targetObject : targetObjects) {
            // biztype here and approvetype below both take the operation key.
            targetObject.set("biztype", context.getOperationKey());
            DynamicObjectCollection approveEntry = targetObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : approveEntry) {
                // String.valueOf turns a null tasknumber into "null", so such entries match no row
                // and keep their values.
                DynamicObject newRow = groupEntryMap.get(String.valueOf(entry.getString("tasknumber")));
                if (null != newRow) {
                    entry.set("newhandler_id", newRow.getLong("newhandler.id"));
                    entry.set("newhandler", newRow.get("newhandler"));

                    entry.set("newpurgroup_id", newRow.getLong("newpurgroup.id"));
                    entry.set("newpurgroup", newRow.get("newpurgroup"));

                    entry.set("opinion", newRow.getString("opinion"));

                    entry.set("newsourceorg_id", newRow.getLong("sourceorg.id"));
                    entry.set("newsourceorg", newRow.get("sourceorg"));

                    entry.set("approvetype", context.getOperationKey());
                }
            }
        }
    }

    /**
     * A task is handled only if its form row (matched by srcbillid) has a new handler. Rows
     * without one are neither changed nor counted.
     */
    @Override
    protected void process(PsscOperationContext context) {

        StringBuilder sb = new StringBuilder();
        int count = 0;
        // 实体分录
        DynamicObjectCollection entryRows = context.getView().getModel().getEntryEntity("entryentity");
        // Rows are keyed by srcbillid, which holds the task primary key as a string, so the lookup
        // below converts the task pk the same way.
        Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryRows, "srcbillid");
        List<HandleLogEntity> logEntityList = new ArrayList<>(entryRows.size());
        for (DynamicObject row : context.getRows()) {
            DynamicObject newRow = groupEntryMap.get(String.valueOf(row.getPkValue()));
            if (null != newRow) {
                // A row without a new handler is skipped entirely: no field changes, no log entry
                // and no count.
                DynamicObject newHandler = newRow.getDynamicObject("newhandler");
                if (null != newHandler) {

                    // handler receives the operator object, while handleuser_id and the partner
                    // set receive the operator's user id.
                    Long userId = newHandler.getLong("operatorid.id");
                    // 原协同人保留，并加入新处理人
                    DynamicObjectCollection partnerRows = row.getDynamicObjectCollection("partners");
                    // A set removes duplicates. Example: partners {101, 102} plus new user 102
                    // stays {101, 102}, so repeating a transmit adds no duplicate partner.
                    Set<Long> idSet = partnerRows.stream().map(partner -> partner.getLong("fbasedataid.id")).collect(Collectors.toSet());
                    idSet.add(userId);
                    // The partners collection is rebuilt from the merged id set, so the old
                    // partners stay and the new user is added once.
                    MultiBasedataUtils.setMultiBasedataForBillObj(row, idSet, "partners");
                    row.set("opinion", newRow.getString("opinion"));
                    // handler takes the whole operator object, unlike purgroup below, which is set
                    // by id.
                    row.set("handler", newHandler);
                    row.set("sourceorg", newRow.get("sourceorg"));
                    row.set("handleuser_id", userId);

                    // purgroup changes only when a new purchase group was chosen; otherwise the
                    // task keeps its group.
                    if (newRow.get("newpurgroup") != null) {
                        row.set("purgroup", newRow.getDynamicObject("newpurgroup").getLong("id"));
                    }
                    // 记录转交操作日志
                    HandleLogEntity logEntity = psscHandleLogService.getLogInfo(context.getView(), row, newRow);
                    psscHandleLogService.updateLogInfo(logEntity, context.getView(), row);
                    logEntityList.add(logEntity);
                    count++;
                }
            }
        }

        // Saving happens only when at least one task was handled. All rows in the context are then
        // saved, including skipped ones, which are unchanged.
        if (count > 0) {
            // sendmsg runs inside the same transaction. If it throws, the save, the log and the
            // sync are rolled back as well.
            TXHandle tx = TX.requiresNew();
            try {
                PsscCommonUtils.saveDynamicObjects(context.getRows());
                PsscHandleLogHelper.log(logEntityList);
                // 同步任务池
                OperationServiceHelper.executeOperate("syncdata", "pssc_mytask", context.getRows(), null);
                // 发送消息
                OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask", context.getRows(), null);

                sb.append(ResManager.loadKDString("转交任务成功，转交任务数：",
                        "PsscReqPoolTransmitPlugin_0", "scm-pssc-formplugin", new Object[0])).append(count).append('\n');
            } catch (Exception e) {
                // Marking rollback before close undoes the save, the log write, syncdata and
                // sendmsg together; the failure message replaces the success line, which is never
                // appended.
                tx.markRollback();
                logger.error("handle@@@exception：", e);
                sb.append(ResManager.loadKDString("转交任务失败，请联系管理员。",
                        "PsscReqPoolTransmitPlugin_3", "scm-pssc-formplugin", new Object[0]));
                // The failed flag is set only here; the no-task branch leaves the context's handle
                // state as it was.
                context.setHandleOk(false);
            } finally {
                tx.close();
            }
        } else {
            sb.append(ResManager.loadKDString("没有需要转交的任务。",
                    "PsscReqPoolTransmitPlugin_1", "scm-pssc-formplugin", new Object[0]));
        }
        // The message is set on every path: success count, failure or nothing to transmit.
        context.setMessage(sb);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String name = e.getProperty().getName();
        ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();
        switch (name) {
            case "newhandler":
                // 仅允许选择已启用业务组中的人员
                List<QFilter> qfilters = listShowParameter.getListFilterParameter().getQFilters();

                // Only enabled operator groups count.
                QFilter purGroupFilter = new QFilter("enable", "=", "1");
                Set<Long> opGroupIdSet = new HashSet<>();
                // Enabled groups are queried again each time the lookup opens, so newly enabled or
                // disabled groups take effect without reopening the form.
                DynamicObjectCollection cols = QueryServiceHelper.query("bd_operatorgroup", "id", purGroupFilter.toArray());
                for (DynamicObject col : cols) {
                    opGroupIdSet.add(col.getLong("id"));
                }
                // With no enabled group no filter is added, so the handler list is shown
                // unfiltered.
                if (opGroupIdSet.size() > 0) {
                    // Example: enabled groups {11, 12} add the filter operatorgrpid in (11, 12),
                    // so handlers in a disabled group 13 are not listed.
                    qfilters.add(new QFilter("operatorgrpid", "in", opGroupIdSet));
                }
                break;
            // Other registered fields open their lookup without extra filters.
            default:
                break;
        }
    }

    /**
     * Batch fill of newhandler reaches only rows whose sourceorg equals the current row's. Rows
     * are skipped when either sourceorg is empty.
     */
    @Override
    public void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
        super.beforeBatchFillEntry(e);
        IDataModel model = this.getModel();
        // The new check is combined with and(), so a row is filled only if the base predicate also
        // accepts it.
        e.setPredicate(e.getPredicate().and((rowItem) -> {
            IDataEntityProperty selProp = rowItem.getSelProp();
            int row = rowItem.getRow();

            switch (selProp.getName()) {
                case "newhandler":
                    // 仅填充寻源组织与当前行相同的行
                    DynamicObject sourceorg = (DynamicObject) model.getValue("sourceorg", row);
                    if (sourceorg == null) {
                        return false;
                    } else {
                        // Each candidate row is compared with the row that is current in the grid
                        // when the fill runs.
                        int currentRow = model.getEntryCurrentRowIndex("entryentity");
                        DynamicObject currentRowCompareValue = (DynamicObject) model.getValue("sourceorg", currentRow);
                        if (currentRowCompareValue == null) {
                            return false;
                        } else {

                            // getLong yields a primitive long, so == compares the id values.
                            return sourceorg.getLong("id") == currentRowCompareValue.getLong("id");
                        }
                    }
                default:
                    // Fields other than newhandler are left to the base predicate.
                    return true;
            }
        }));
    }
}
