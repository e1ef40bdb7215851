/*
 * Handles the confirm-purchase-method step of the request task pool form. The action is gated by a
 * permission check on "pssc_mytask". Edited grid rows (purchase method, sourcing type, sourcing
 * sub-type, opinion) are copied onto the selected tasks and their approval entries. Those tasks
 * are then saved, logged and synced in one new transaction. On the form, the sub-type lookup and
 * batch fill are limited to the row's sourcing type, and the sub-type is cleared when the sourcing
 * type changes. After "autoprocess", the listed tasks are reloaded, their purchase methods
 * recomputed by category strategy and price, and written back into the grid.
 */
package kd.scm.pssc.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.log.PsscTargetLog;
import kd.scm.pssc.common.utils.PsscCommonUtils;
import kd.scm.pssc.common.utils.PsscDispatchServiceUtil;
import kd.scm.pssc.common.utils.PsscTaskPoolUtil;

/**
 * 请购任务池确认采购方式插件
 */
public final class PsscReqPoolTargetPlugin extends PsscReqPoolHandleCorePlugin implements BeforeF7SelectListener {

    /**
     * Log service shared by every row in process: it builds one HandleLogEntity per matched task
     * and updates it before the batch is written.
     */
    private PsscHandleLogService psscTargetLogService = new PsscTargetLog();

    /**
     * Static logger, used only to record the exception when the save transaction in process fails.
     */
    private static Log logger = LogFactory.getLog(PsscReqPoolTargetPlugin.class);


    @Override
    protected void showWithoutPermMessage() {
        // Error text naming the "confirm purchase method" permission of the "pssc_mytask" form.
        getView().showErrorNotification(ResManager.loadKDString("无“我的任务”的“确认采购方式”权限，请联系管理员。", "PsscReqPoolTargetPlugin_5", "scm-pssc-formplugin", new Object[0]));
    }

    @Override
    protected boolean checkHasPermission() {
        // Checks the current user against the given permission item on "pssc_mytask" within the
        // "pssc" app; the item id is passed as it stands.
        return PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), AppMetadataCache.getAppInfo("pssc").getId(), "pssc_mytask", "3GRWQGYEW851");
    }

    @Override
    protected void bindData(List<DynamicObject> targetObjects, PsscOperationContext context) {
        // Grid rows are keyed by "number" and matched to each approval entry's "tasknumber";
        // entries with no matching row keep their existing values.
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryentity, "number");
        for (DynamicObject targetObject : targetObjects) {
            // The operation key is written both to the header biztype and, below, to each matched
            // entry's approvetype.
            targetObject.set("biztype", context.getOperationKey());
            DynamicObjectCollection approveEntry = targetObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : approveEntry) {
                DynamicObject newRow = groupEntryMap.get(String.valueOf(entry.getString("tasknumber")));
                if (null != newRow) {
                    entry.set("purmethod", newRow.getString("purmethod"));
                    // Both the id field and the object reference are set so they agree;
                    // sourcetype_id is read as a long, while srctype_id is read as a string.
                    entry.set("sourcetype_id", newRow.getLong("sourcetype.id"));
                    entry.set("sourcetype", newRow.get("sourcetype"));

                    entry.set("srctype_id", newRow.getString("srctype.id"));
                    entry.set("srctype", newRow.get("srctype"));

                    entry.set("opinion", newRow.getString("opinion"));

                    entry.set("approvetype", context.getOperationKey());

                }
            }
        }
    }


    @Override
    protected void process(PsscOperationContext context) {
        StringBuilder sb = new StringBuilder();
        // Counts only tasks that found a grid row; zero leads to the "no tasks to process" message
        // instead of a save.
        int count = 0;
        // 分录属性
        List<String> properties = PsscCommonUtils.getEntryProperties(context);
        // In the grid, srcbillid holds the task's primary key, so it is kept out of the copy to
        // avoid writing the key onto the task.
        Set<String> excludedFields = new HashSet<>(1);
        excludedFields.add("srcbillid");

        // 实体分录
        DynamicObjectCollection entryRows = context.getView().getModel().getEntryEntity("entryentity");
        // Grid rows keyed by srcbillid are looked up with the task's primary key as a string, e.g.
        // task pk 1001 finds the row whose srcbillid is "1001".
        Map<String, DynamicObject> groupEntryMap = DynamicObjectUtil.colsToMap(entryRows, "srcbillid");
        List<HandleLogEntity> logEntityList = new ArrayList<>(entryRows.size());
        for (DynamicObject row : context.getRows()) {

            DynamicObject newRow = groupEntryMap.get(String.valueOf(row.getPkValue()));
            if (null != newRow) {

                // 将分录值复制到任务
                PsscCommonUtils.copyDynamicObjectValue(newRow, row, properties, excludedFields, -1);
                // 设置操作记录
                HandleLogEntity logEntity = psscTargetLogService.getLogInfo(context.getView(), row, newRow);
                psscTargetLogService.updateLogInfo(logEntity, context.getView(), row);
                logEntityList.add(logEntity);
                count++;
            }
        }

        if (count > 0) {
            // Save, handle log and the "syncdata" operation run in one new transaction. Any
            // exception marks it for rollback and sets handleOk to false, so none of the three
            // steps is kept.
            TXHandle tx = TX.requiresNew();
            try {
                // Saves every row in the context, including rows that had no matching grid entry.
                PsscCommonUtils.saveDynamicObjects(context.getRows());
                PsscHandleLogHelper.log(logEntityList);
                OperationServiceHelper.executeOperate("syncdata", "pssc_mytask", context.getRows(), null);
                sb.append(ResManager.loadKDString("确认采购方式成功，处理任务数：", "PsscReqPoolTargetPlugin_3", "scm-pssc-formplugin", new Object[0])).append(count).append('\n');

            } catch (Exception e) {
                tx.markRollback();
                logger.error("handle@@@exception：", e);
                sb.append(ResManager.loadKDString("确认采购方式失败，请联系管理员。", "PsscReqPoolTargetPlugin_6", "scm-pssc-formplugin", new Object[0]));
                context.setHandleOk(false);
            } finally {
                // The handle is closed in finally on both the success and failure paths.
                tx.close();
            }
        } else {
            sb.append(ResManager.loadKDString("没有需要处理的任务。", "PsscReqPoolTargetPlugin_4", "scm-pssc-formplugin", new Object[0]));
        }
        // The message is set on every path: success count, failure, or nothing to process.
        context.setMessage(sb);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be absent from the layout, hence the null checks. All three fields route
        // to beforeF7Select, but only "srctype" is acted on there.
        BasedataEdit sourceType = this.getControl("sourcetype");
        if (sourceType != null) {
            sourceType.addBeforeF7SelectListener(this::beforeF7Select);
        }

        BasedataEdit srcType = this.getControl("srctype");
        if (srcType != null) {
            srcType.addBeforeF7SelectListener(this::beforeF7Select);
        }
        BasedataEdit srcorg = this.getControl("sourceorg");
        if (srcorg != null) {
            srcorg.addBeforeF7SelectListener(this::beforeF7Select);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        String sourceMethod = beforeF7SelectEvent.getSourceMethod();
        String sourceMethodVal = "setItemByNumber";
        switch (name) {
            case "srctype":
                // The sub-type list is filtered by the sourcing type chosen on the same row.
                // Without one, the lookup is cancelled. The tip is shown only when the lookup came
                // from a click or setItemByNumber, so other triggers cancel silently.
                DynamicObject sourceType = (DynamicObject) this.getModel().getValue("sourcetype", beforeF7SelectEvent.getRow());
                if (sourceType != null) {
                    QFilter sourceTypeFilter = new QFilter("sourcetype", "=", sourceType.getPkValue());
                    showParameter.getListFilterParameter().getQFilters().add(sourceTypeFilter);
                } else {
                    beforeF7SelectEvent.setCancel(true);
                    if (Objects.equals(sourceMethod, sourceMethodVal) || ("click".equals(sourceMethod))) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择建议寻源方式。", "PsscReqPoolTargetPlugin_0", "scm-pssc-formplugin", new Object[0]));
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
        super.beforeBatchFillEntry(e);
        IDataModel model = this.getModel();
        // The new rule is ANDed with the inherited predicate, so a row is filled only if both
        // accept it.
        e.setPredicate(e.getPredicate().and((rowItem) -> {
            IDataEntityProperty selProp = rowItem.getSelProp();
            int row = rowItem.getRow();

            String purmethod;
            // sourcetype and srctype are filled only on rows whose purmethod is "sourc". srctype
            // also needs the row's sourcetype id to equal the candidate's sourcetype.id: row 5
            // with candidate 5 is filled, with candidate 6 it is skipped. All other fields are
            // unrestricted.
            switch (selProp.getName()) {
                case "sourcetype":
                case "srctype":
                    purmethod = (String) model.getValue("purmethod", row);
                    if ("sourc".equals(purmethod)) {
                        DynamicObject sourceType;
                        if ("srctype".equals(selProp.getName())) {
                            sourceType = (DynamicObject) model.getValue("sourcetype", row);
                            if (null == sourceType) {
                                return false;
                            } else {
                                Long originSourceId = sourceType.getLong("id");
                                Long sourceId = ((DynamicObject) rowItem.getValue()).getLong("sourcetype.id");
                                return originSourceId.compareTo(sourceId) == 0;
                            }
                        } else {
                            return true;
                        }
                    }
                    return false;
                default:
                    return true;
            }
        }));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String pro = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        IDataModel model = this.getModel();
        switch (pro) {
            case "sourcetype":
                // beginInit/endInit keep the srctype_id reset from firing change events. Each
                // changed row's sub-type is set to 0 because it belonged to the previous sourcing
                // type. updateView then redraws the grid.
                model.beginInit();
                for (ChangeData data : changeSet) {
                    model.setValue("srctype_id", 0L, data.getRowIndex());
                }
                model.endInit();
                this.getView().updateView("entryentity");
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opkey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (opkey) {
            case "autoprocess":
                DynamicObjectCollection cols = this.getModel().getEntryEntity("entryentity");

                ArrayList<String> billnoList = new ArrayList<>();
                for (DynamicObject col : cols) {
                    billnoList.add(col.getString("number"));
                }

                // Loads the tasks whose number appears on any grid row, with the field list taken
                // from "pssc_mytask".
                QFilter filter = new QFilter("number", "in", billnoList);

                String selected = DynamicObjectUtil.getSelectfields("pssc_mytask", false);
                DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", selected, filter.toArray());
                for (DynamicObject task : tasks) {
                    // purmethod is blanked first so only values assigned by the strategies below
                    // survive. Tasks left blank are skipped later and keep the grid's current
                    // value.
                    task.set("purmethod", "");
                }

                List<DynamicObject> tasklist = Arrays.asList(tasks);
                // The category strategy runs only when the mcm service is on. The price-based
                // assignment always runs after it, on the same list.
                boolean mcmServiceOn = PsscDispatchServiceUtil.isMcmServiceOn();
                if (mcmServiceOn) {
                    PsscTaskPoolUtil.setValByCategoryStrategy(tasklist, true);
                }

                // 赋值采购方式 + 寻源方式
                PsscTaskPoolUtil.setTargetValByPrice(tasklist, true);

                // Grid updates run inside beginInit so the setValue calls below do not trigger
                // propertyChanged, which would otherwise clear srctype.
                this.getModel().beginInit();
                HashMap<String, DynamicObject> priceResMap = new HashMap<>();

                for (DynamicObject task : tasklist) {
                    priceResMap.put(task.getString("number"), task);
                }
                for (int i = 0; i < cols.size(); i++) {
                    DynamicObject col = cols.get(i);
                    String number = col.getString("number");
                    DynamicObject taskobj = priceResMap.get(number);
                    Object proVal = taskobj == null ? null : taskobj.get("purmethod");
                    // Only a non-empty string result is written. When the written method is not
                    // "sourc", the row's sourcetype and srctype are cleared; e.g. a task assigned
                    // another method ends with empty sourcing fields.
                    if (proVal instanceof String && !((String) proVal).isEmpty()) {
                        this.getModel().setValue("purmethod", proVal, i);
                        if (!"sourc".equals(this.getModel().getValue("purmethod", i))) {
                            this.getModel().setValue("sourcetype", null, i);
                            this.getModel().setValue("srctype", null, i);
                        }
                    }
                }

                this.getModel().endInit();
                this.getView().updateView("entryentity");
                this.getView().showSuccessNotification(ResManager.loadKDString("处理成功。", "PsscReqPoolTargetPlugin_1", "scm-pssc-formplugin", new Object[0]));
                break;
            default:
                break;
        }

    }

    /**
     * Sets "sourc" on every row whose purmethod is null or empty and leaves rows that already have
     * a value unchanged.
     */
    private void setDefaultPurmethod(DynamicObjectCollection cols) {

        for (DynamicObject col : cols) {
            String purmethod = col.getString("purmethod");
            if (purmethod == null || purmethod.isEmpty()) {
                col.set("purmethod", "sourc");
            }
        }
    }
}
