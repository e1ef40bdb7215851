/*
 * Reacts to the audit of purchase requisitions by creating task-pool records for those whose
 * organization has the task pool enabled. Requisition ids are filtered by that organization
 * parameter and converted into pssc_mytask objects through a fixed conversion rule. A chain of
 * value setters then fills the objects, before save, syncdata and sendmsg run on them in that
 * order. Errors anywhere in the chain are logged and swallowed, and the event id is returned in
 * every case.
 */
package kd.scm.pssc.mservice.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogService;
import kd.scm.pssc.common.utils.PsscCommonUtils;
import kd.scm.pssc.common.utils.PsscDispatchServiceUtil;
import kd.scm.pssc.common.utils.PsscParamUtil;
import kd.scm.pssc.common.utils.PsscTaskPoolUtil;

/**
 * 自动下推事件
 * note：采购申请单审核后，根据申请组织的任务池启用参数，判断是否需要自动生成任务，若需要则根据下推规则直接生成任务（并执行赋值，采购方式、寻源组织、处理状态等处理）
 */
public class PsscAutoPushTaskEvent implements IEventServicePlugin {
    private static final Log logger = LogFactory.getLog(PsscAutoPushTaskEvent.class);

    /**
     * Events for other entities or operations fall through and only return the event id.
     */
    public Object handleEvent(KDBizEvent evt) {
        try {
            if (!(evt instanceof EntityEvent)) {
                return evt.getEventId();
            }

            EntityEvent event = (EntityEvent)evt;
            String entityNumber = event.getEntityNumber();
            String operation = event.getOperation();
            if ("pm_purapplybill".equals(entityNumber) && "audit".equals(operation)) {
                List<String> businesskeys = event.getBusinesskeys();
                Set<Long> applyBillIds = new HashSet<>(businesskeys.size());
                businesskeys.forEach((row) -> {
                    applyBillIds.add(Long.parseLong(row));
                });
                // Removes ids in place, so if every requisition's organization has the pool off,
                // nothing is pushed.
                this.filterPoolOpenData(applyBillIds, entityNumber);
                if (applyBillIds.size() == 0) {
                    return evt.getEventId();
                }

                List<DynamicObject> targetObjects = this.doPush(applyBillIds, entityNumber);
                boolean mcmServiceOn = PsscDispatchServiceUtil.isMcmServiceOn();
                // The setters run in this order, and setDefaultValue afterwards only fills
                // purmethod where it is still empty.
                if (mcmServiceOn) {
                    PsscTaskPoolUtil.setValByCategoryStrategy(targetObjects, false);
                }

                PsscTaskPoolUtil.setTargetValByPrice(targetObjects, false);
                this.setDefaultValue(targetObjects);
                String autogetorg = PsscParamUtil.ifAutoGetSrcOrg();
                // Automatic source-org lookup needs both the mcm service and the parameter being
                // exactly "true". Any task still without a source org then takes its purchase org.
                if (mcmServiceOn && "true".equals(autogetorg)) {
                    PsscCommonUtils.setSourceOrg(targetObjects, false);
                }

                logger.info("设置寻源组织为采购组织");
                this.setDefaultSourceOrg(targetObjects);
                PsscTaskPoolUtil.setBizPersonOrBizGroup(targetObjects, false);

                // Handle status is set on each task after all other fields and just before saving.
                for (DynamicObject targetObject : targetObjects) {
                    PsscTaskPoolUtil.setHandleStatus(targetObject, false);
                }

                // save runs before syncdata and sendmsg on the same objects, and the results of
                // the three operations are not checked here.
                OperationServiceHelper.executeOperate("save", "pssc_mytask", targetObjects.toArray(new DynamicObject[0]), null);
                OperationServiceHelper.executeOperate("syncdata", "pssc_mytask", targetObjects.toArray(new DynamicObject[0]), null);
                OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask", targetObjects.toArray(new DynamicObject[0]), null);
                return evt.getEventId();
            }
        } catch (Exception e) {
            logger.error("PsscAutoPushTaskEvent." + e.getMessage(), e);
        }

        return evt.getEventId();
    }

    /**
     * A sourceorg_id of 0 means no source org was set; for example, a task with purorg 100 then
     * gets 100 as its source org.
     */
    private void setDefaultSourceOrg(List<DynamicObject> targetObjects) {
        for (DynamicObject targetObject : targetObjects) {
            if (0L == targetObject.getLong("sourceorg_id")) {
                targetObject.set("sourceorg", targetObject.get("purorg"));
            }
        }

    }

    /**
     * Fills defaults on each task: purmethod "sourc" when it is empty, with a handle-log entry;
     * creation time now; priority "0"; and handleuser_id from the handler's operatorid.id when a
     * handler is set. Log entries are collected and saved in one call after the loop.
     */
    private void setDefaultValue(List<DynamicObject> targetObjects) {
        PsscHandleLogService psscHandleLogService = new PsscHandleLogService();
        List<HandleLogEntity> logEntityList = new ArrayList<>(16);

        for (DynamicObject targetObject : targetObjects) {
            String purmethod = targetObject.getString("purmethod");
            if (purmethod == null || purmethod.isEmpty()) {
                targetObject.set("purmethod", "sourc");
                PsscTaskPoolUtil.recordTargetLog(psscHandleLogService, logEntityList, targetObject, "sourc");
            }

            targetObject.set("taskcreatetime", TimeServiceHelper.now());
            targetObject.set("priority", "0");
            DynamicObject handler = targetObject.getDynamicObject("handler");
            if (handler != null) {
                Long userId = handler.getLong("operatorid.id");
                targetObject.set("handleuser_id", userId);
            }
        }

        PsscTaskPoolUtil.saveHandleLog(logEntityList);
    }

    /**
     * Looks up each requisition's org and asks the parameter utility once for all orgs. It drops
     * ids whose org value does not parse as true, and a missing map entry also parses as false, so
     * such bills are dropped too.
     */
    private void filterPoolOpenData(Set<Long> applyBillIds, String entityNumber) {
        QFilter idFilter = new QFilter("id", "in", applyBillIds);
        DynamicObjectCollection billObjs = QueryServiceHelper.query(entityNumber, "id, org", idFilter.toArray());
        HashSet<String> orgIdSet = new HashSet<>();

        for (DynamicObject billObj : billObjs) {
            orgIdSet.add(billObj.getString("org"));
        }

        Map<String, String> taskPoolEnable = PsscParamUtil.ifTaskPoolEnable(orgIdSet);

        for (DynamicObject billObj : billObjs) {
            String orgEnablePool = taskPoolEnable.get(billObj.getString("org"));
            if (!Boolean.parseBoolean(orgEnablePool)) {
                applyBillIds.remove(billObj.getLong("id"));
            }
        }

    }

    /**
     * Pushes the requisitions into pssc_mytask with the fixed rule id and hasRight false, and
     * returns the target objects loaded with reference data.
     */
    private List<DynamicObject> doPush(Set<Long> reqIds, String srcEntity) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntity);
        pushArgs.setTargetEntityNumber("pssc_mytask");
        pushArgs.setRuleId("1873108404718108672");
        List<ListSelectedRow> selectedRowList = new ArrayList<>(reqIds.size());

        for (Object pk : reqIds) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(pk);
            selectedRowList.add(row);
        }

        pushArgs.setHasRight(false);
        pushArgs.setSelectedRows(selectedRowList);

        ConvertOperationResult result;
        // An exception from the push is logged with the source and target names and rethrown as a
        // KDException with a localized message. An unsuccessful result is thrown the same way,
        // carrying the result's message.
        try {
            result = ConvertServiceHelper.push(pushArgs);
        } catch (Exception e) {
            String logMsg = String.format(ResManager.loadKDString("%1s push %2s  fail reason: %3s", "PsscAutoPushTaskEvent_0", "scm-pssc-mservice", new Object[0]), srcEntity, "pssc_mytask", e.getMessage());
            logger.info(logMsg);
            throw new KDException(new ErrorCode("push error", ResManager.loadKDString("下推生成任务发生了错误，请联系管理员", "PsscAutoPushTaskEvent_1", "scm-pssc-mservice", new Object[0])), new Object[]{e.getMessage()});
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType("pssc_mytask");
        if (result.isSuccess()) {
            return result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence, mainType);
        } else {
            String logMsg = "push exception, reason:" + result.getMessage();
            logger.info(logMsg);
            throw new KDException(new ErrorCode("push error", logMsg), new Object[0]);
        }
    }

    /**
     * Builds a key from the request org, a base data id, the constant 3 and a type: the material
     * id with type 2 when a material is set, else the category id with type 1. For example, reqorg
     * 10 with material 55 gives "10-55-3-2", and reqorg 10 with no material and category 7 gives
     * "10-7-3-1".
     */
    private String getRowKey(DynamicObject row) {
        StringBuilder rowKeySb = new StringBuilder();
        Long baseDataId = 0L;
        String baseDataType = "";
        Long reqOrgId = row.getLong("reqorg.id");
        Long matId = row.getLong("material.id");
        if (matId > 0L) {
            baseDataType = "2";
            baseDataId = matId;
        } else {
            Long categoryId = row.getLong("category.id");
            baseDataType = "1";
            baseDataId = categoryId;
        }

        rowKeySb.append(reqOrgId).append('-').append(baseDataId).append('-').append('3').append('-').append(baseDataType);
        return rowKeySb.toString();
    }
}
