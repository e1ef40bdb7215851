/*
 * Keeps task rows (pssc_mytask) in step with sourcing demands (src_demand) and purchase orders
 * (pm_purorderbill) when those bills are saved, submitted or deleted. handleEvent picks a branch
 * from the event's entity number and operation, drops bills whose organisation PsscParamUtil
 * reports as "false", and gathers the purchase-request entry ids that tasks carry in srcentryid. A
 * status is then derived per entry id from the request entry's joined and applied quantities, from
 * whether a sourcing demand still points at the entry, and, on the order path, from the task's
 * handler. saveTaskStatus and the delete path write that status, into statusbeforeend instead when
 * a task is already terminated.
 */
package kd.scm.pssc.mservice.event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.utils.PsscParamUtil;

/**
 * 供应协同外部调用工作池状态变化
 */
public class PsscStatusConvertEvent implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(PsscStatusConvertEvent.class);

    /**
     * Every path returns the event id, including skipped events, events that are not EntityEvent
     * and entity/operation pairs that match no branch, which do nothing.
     */
    @Override
    public Object handleEvent(KDBizEvent e) {
        if (e instanceof EntityEvent) {
            EntityEvent event = (EntityEvent) e;
            String entityNumber = event.getEntityNumber();
            String operation = event.getOperation();
            List<String> businesskeys = event.getBusinesskeys();// 事件提供的单据的业务主键列表
            // Without an entity, an operation and at least one business key there is nothing to
            // look up, so the event is acknowledged unchanged.
            if (StringUtils.isBlank(entityNumber) || StringUtils.isBlank(operation)
                    || businesskeys == null || businesskeys.size() == 0) {
                logger.info("事件订阅的参数为空");
                return e.getEventId();
            }
            if ("src_demand".equals(entityNumber) && ("save".equals(operation) || "submit".equals(operation))) {
                // 需求同步
                List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter idFilter = new QFilter("id", "in", ids);
                // The entry field makes the query return one row per demand entry, so a demand id
                // can repeat; both loops below rely on that to reach every entry's srcentryid.
                DynamicObjectCollection demands = QueryServiceHelper.query(entityNumber, "id, org,entryentity.srcentryid srcentryid", idFilter.toArray());
                // 查询组织
                HashSet<String> orgSet = new HashSet<>();
                HashMap<Long, String> idOrgidMap = new HashMap<>();
                for (DynamicObject demand : demands) {
                    orgSet.add(demand.getString("org"));
                    idOrgidMap.put(demand.getLong("id"), demand.getString("org"));
                }
                // 检查这些组织有没有启用协同
                Map<String, String> poolEnableMap = PsscParamUtil.ifTaskPoolEnable(orgSet);
                // Only an explicit "false" drops an id; an id whose org is missing from
                // poolEnableMap stays. Example: orgs A→"false", B→"true" keep only B's demands.
                ids.removeIf(id -> "false".equals(poolEnableMap.get(idOrgidMap.get(id))));

                // 能走到这的id都是组织启用了协同的
                ArrayList<Long> srcentryidList = new ArrayList<>();
                ArrayList<String> srcentryidStringList = new ArrayList<>();
                // Entry ids are kept in two forms: strings for the task srcentryid filter and
                // longs for the purchase-request billentry.id filter.
                for (DynamicObject demand : demands) {
                    if (ids.contains(demand.getLong("id"))) {
                        srcentryidList.add(Long.parseLong(demand.getString("srcentryid")));
                        srcentryidStringList.add(demand.getString("srcentryid"));
                    }
                }

                // 查找任务
                QFilter taskSrcidFilter = new QFilter("srcentryid", "in", srcentryidStringList);
                // Tasks are loaded as full objects rather than queried rows so saveTaskStatus can
                // change and save them.
                DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,srcentryid,statusbeforeend", taskSrcidFilter.toArray());
                // With no matching task there is nothing to update, so the request quantities are
                // never read.
                if (null == tasks || tasks.length == 0) {
                    return e.getEventId();
                }
                // 查找采购申请
                HashMap<String, String> statusMap = new HashMap<>();
                if (!srcentryidList.isEmpty()) {
                    QFilter filter = new QFilter("billentry.id", "in", srcentryidList);
                    DynamicObjectCollection applyEntries = QueryServiceHelper.query("pm_purapplybill",
                            "billentry.joinqty joinqty,billentry.applyqty applyqty, billentry.id id", filter.toArray());
                    for (DynamicObject dynamicObject : applyEntries) {
                        // Example with applyqty 10: joinqty 0 gives SOURCED, joinqty 4 gives
                        // PARTORDER, joinqty 10 or 12 gives TOORDER. The map is keyed by the
                        // request entry id, which is the value tasks hold in srcentryid.
                        BigDecimal joinqty = dynamicObject.getBigDecimal("joinqty");
                        BigDecimal applyqty = dynamicObject.getBigDecimal("applyqty");
                        // 已申请数量为0，任务状态为已寻源
                        if (joinqty.compareTo(BigDecimal.ZERO) == 0) {
                            statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.SOURCED.getValue());
                        }
                        // 已申请数量不为0、已申请数量<申请数量，任务状态为部分下单
                        else if (joinqty.compareTo(BigDecimal.ZERO) != 0 && joinqty.compareTo(applyqty) < 0) {
                            statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.PARTORDER.getValue());
                        }
                        // 其余情况，任务状态为已下单
                        else {
                            statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.TOORDER.getValue());
                        }
                    }
                }
                // 更新任务状态
                saveTaskStatus(tasks, statusMap);
            } else if ("src_demand".equals(entityNumber) && "delete".equals(operation)) {
                // A delete is handled only from the event variables; without them no task is
                // touched.
                String variables = e.getVariables();
                if (variables == null || variables.isEmpty()) {
                    return e.getEventId();
                }
                changeStatusWhenDelete(businesskeys, variables);
            } else if ("pm_purorderbill".equals(entityNumber) && ("save".equals(operation)
                    || "submit".equals(operation))) {
                List<Long> ids = businesskeys.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter idFilter = new QFilter("id", "in", ids);
                // As with demands, rows come one per order entry, so an order id can appear
                // several times.
                DynamicObjectCollection orders = QueryServiceHelper.query(entityNumber, "id, org,billentry.srcbillentryid srcbillentryid,billentry.srcbillentity srcbillentity", idFilter.toArray());

                // 查询组织
                HashSet<String> orgSet = new HashSet<>();
                HashMap<Long, String> idOrgidMap = new HashMap<>();
                for (DynamicObject order : orders) {
                    orgSet.add(order.getString("org"));
                    idOrgidMap.put(order.getLong("id"), order.getString("org"));
                }
                // 检查这些组织有没有启用协同
                Map<String, String> poolEnableMap = PsscParamUtil.ifTaskPoolEnable(orgSet);
                // Same org rule as the demand branch; if every order is dropped the method stops
                // before any relation lookup.
                ids.removeIf(id -> "false".equals(poolEnableMap.get(idOrgidMap.get(id))));
                if (ids.isEmpty()) {
                    return event.getEventId();
                }

                // Relation rows are looked up only for the orders left in ids.
                orders.removeIf(order -> !ids.contains(order.getLong("id")));
                // Entry ids come from pssc_order_relation rows for these orders, not from the
                // order rows themselves.
                HashSet<String> relationEntryIdSet = getRelationEntryIdList(orders);
                if (relationEntryIdSet.isEmpty()) {
                    return event.getEventId();
                }
                // 查任务
                QFilter taskSrcidFilter = new QFilter("srcentryid", "in", relationEntryIdSet);
                // Tasks are loaded here for saving; dealStatusForTask reads its own copies.
                DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,srcentryid,statusbeforeend", taskSrcidFilter.toArray());
                if (null == tasks || tasks.length == 0) {
                    return event.getEventId();
                }
                // 处理状态
                HashMap<String, String> statusMap = new HashMap<>();
                if (!relationEntryIdSet.isEmpty()) {
                    // dealStatusForTask removes ids from relationEntryIdSet as it assigns them, so
                    // the set must not be reused after this call.
                    dealStatusForTask(relationEntryIdSet, statusMap);
                    // 更新任务状态
                    saveTaskStatus(tasks, statusMap);
                }
            } else if ("pm_purorderbill".equals(entityNumber) && "delete".equals(operation)) {
                String variables = e.getVariables();
                if (variables == null || variables.isEmpty()) {
                    return e.getEventId();
                }

                changeStatusWhenDelete(businesskeys, variables);
            }
        } else {
            logger.info("事件订阅绑定的事件定义不是操作事件");
        }
        return e.getEventId();
    }


    // 处理任务状态
    private void dealStatusForTask(HashSet<String> relationEntryIdSet, HashMap<String, String> statusMap) {
        // 任务信息
        QFilter taskFilter = new QFilter("srcentryid", "in", relationEntryIdSet);
        // This second load adds the handler, which the last fallback step needs; these copies are
        // only read, never saved, and if none exist statusMap stays empty.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "id, srcentryid, handlestatus, handler", taskFilter.toArray());
        if (tasks == null || tasks.length == 0) {
            return;
        }
        Set<Long> applyidSet = relationEntryIdSet.stream().map(Long::parseLong).collect(Collectors.toSet());
        // 查找采购申请
        QFilter applyFilter = new QFilter("billentry.id", "in", applyidSet);
        DynamicObjectCollection applyEntries = QueryServiceHelper.query("pm_purapplybill",
                "billentry.joinqty joinqty,billentry.applyqty applyqty, billentry.id id", applyFilter.toArray());
        // Quantity checks come first. An entry with nonzero joinqty is settled here and removed
        // from the set; an entry with joinqty 0 stays for the later steps.
        for (DynamicObject dynamicObject : applyEntries) {
            BigDecimal joinqty = dynamicObject.getBigDecimal("joinqty");
            BigDecimal applyqty = dynamicObject.getBigDecimal("applyqty");
            // 已申请数量>0且已申请数量<数量，任务状态为“部分下单”
            if (joinqty.compareTo(BigDecimal.ZERO) != 0 && joinqty.compareTo(applyqty) < 0) {
                statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.PARTORDER.getValue());
                relationEntryIdSet.remove(dynamicObject.getString("id"));
                // 已申请数量>0且已申请数量>=数量，任务状态为“已下单”
            } else if (joinqty.compareTo(BigDecimal.ZERO) != 0 && joinqty.compareTo(applyqty) >= 0) {
                statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.TOORDER.getValue());
                relationEntryIdSet.remove(dynamicObject.getString("id"));
            }
        }
        // Entries still unsettled but named by a sourcing demand become SOURCED and leave the set.
        if (!relationEntryIdSet.isEmpty()) {
            // 查找寻源需求
            QFilter demandFilter = new QFilter("entryentity.srcentryid", "in", relationEntryIdSet);
            DynamicObjectCollection demands = QueryServiceHelper.query("src_demand",
                    "entryentity.srcentryid srcentryid", demandFilter.toArray());
            for (DynamicObject demand : demands) {
                String srcentryid = demand.getString("srcentryid");
                statusMap.put(srcentryid, HandleStatusEnums.SOURCED.getValue());
                relationEntryIdSet.remove(srcentryid);
            }
        }
        // Whatever remains gets a status from its task. Example: ids 1, 2, 3 where 1 has joinqty 4
        // of 10 (PARTORDER), 2 has a demand (SOURCED) and 3 has neither: 3 becomes PROCESSING if
        // its task has a handler, otherwise TOALLOCATE.
        if (!relationEntryIdSet.isEmpty()) {
            // 迭代pssc_mytask，查找建议处理人，有建议处理人，任务状态为处理中；没有建议处理人，任务状态为待分配
            for (DynamicObject task : tasks) {
                String srcentryid = task.getString("srcentryid");
                if (relationEntryIdSet.contains(srcentryid)) {
                    // A task without a handler yields 0 here, which selects TOALLOCATE.
                    long handler = task.getLong("handler.id");
                    if (handler != 0) {
                        statusMap.put(task.getString("srcentryid"), HandleStatusEnums.PROCESSING.getValue());
                    } else {
                        statusMap.put(task.getString("srcentryid"), HandleStatusEnums.TOALLOCATE.getValue());
                    }
                }
            }
        }
    }

    /**
     * Collects the distinct ordersrcentryid values of the relation rows for the given orders; the
     * set is empty when no relation exists, which the caller treats as nothing to do.
     */
    private HashSet<String> getRelationEntryIdList(DynamicObjectCollection orders) {
        // Repeated order rows only repeat ids in the filter, and the set removes duplicate entry
        // ids.
        DynamicObjectCollection relations = getRelationInfo(orders);
        HashSet<String> srcEntryIdSet = new HashSet<>();
        for (DynamicObject relation : relations) {
            srcEntryIdSet.add(relation.getString("ordersrcentryid"));
        }
        return srcEntryIdSet;
    }

    private void saveRelation(DynamicObjectCollection orders) {
        DynamicObjectCollection relations = getRelationInfo(orders);
        HashSet<String> haveRelationSet = new HashSet<>();
        if (relations != null && relations.size() != 0) {
            for (DynamicObject relation : relations) {
                haveRelationSet.add(relation.getString("orderid"));
            }
        }

        ArrayList<DynamicObject> dataList = new ArrayList<>();
        for (DynamicObject order : orders) {
            DynamicObject data = BusinessDataServiceHelper.newDynamicObject("pssc_order_relation");
            DynamicObjectCollection entryentity = data.getDynamicObjectCollection("entryentity");
            String orderid = order.getString("id");
            if (!haveRelationSet.contains(orderid)) {
                data.set("orderid", orderid);
                DynamicObjectCollection billentrys = order.getDynamicObjectCollection("billentry");
                for (DynamicObject billentry : billentrys) {
                    if ("pm_purapplybill".equals(billentry.getString("srcbillentity"))) {
                        DynamicObject entry = new DynamicObject(entryentity.getDynamicObjectType());
                        entry.set("orderentryid", billentry.getString("id"));
                        entry.set("ordersrnentryid", billentry.getString("srcbillentryid"));
                        entryentity.add(entry);
                    }
                }
                if (entryentity.size() != 0) {
                    dataList.add(data);
                }
            }
        }
        if (dataList.size() > 0) {
            SaveServiceHelper.save(dataList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Queries pssc_order_relation for every row whose orderid matches an id in orders and returns
     * the orderid and ordersrcentryid columns.
     */
    private DynamicObjectCollection getRelationInfo(DynamicObjectCollection orders) {
        ArrayList<String> orderidList = new ArrayList<>();
        for (DynamicObject order : orders) {
            orderidList.add(order.getString("id"));
        }
        // The ids are compared as strings, the form in which the relation rows store orderid.
        QFilter filter = new QFilter("orderid", "in", orderidList);
        DynamicObjectCollection relations = QueryServiceHelper.query("pssc_order_relation",
                "orderid, ordersrcentryid", filter.toArray());
        return relations;
    }


    /**
     * Writes each task's derived status and saves the whole array, including tasks left unchanged.
     */
    private void saveTaskStatus(DynamicObject[] tasks, HashMap<String, String> statusMap) {
        for (DynamicObject task : tasks) {
            String srcentryid = task.getString("srcentryid");
            String status = statusMap.get(srcentryid);
            // A task whose entry id got no status keeps its current values.
            if (status == null || status.isEmpty()) {
                continue;
            }
            // A terminated task stays terminated; the new status is kept in statusbeforeend
            // instead.
            if (HandleStatusEnums.TERMINATED.getValue().equals(task.getString("handlestatus"))) {
                task.set("statusbeforeend", status);
            } else {
                task.set("handlestatus", status);
            }
        }
        SaveServiceHelper.save(tasks);
    }

    /**
     * Rebuilds task statuses after a delete from two JSON strings in the event variables: reqids
     * maps each business key to its request entry ids, and reqorgs maps each business key to its
     * org.
     */
    private void changeStatusWhenDelete(List<String> businesskeys, String variables) {
        // The variables hold a JSON object whose reqids and reqorgs values are JSON strings
        // themselves, so they are parsed a second time below.
        Map<String, Object> variableMap = (Map<String, Object>) SerializationUtils.fromJsonString(variables, Map.class);
        if (variableMap != null) {
            String idreqidMapJson = (String) variableMap.get("reqids");
            String reqorgsJson = (String) variableMap.get("reqorgs");
            Map<String, List<String>> idreqidMap = new HashMap<>();
            Map<String, String> idorgmap = new HashMap<>();
            if (idreqidMapJson != null && !idreqidMapJson.isEmpty()) {
                idreqidMap = (Map<String, List<String>>) SerializationUtils.fromJsonString(idreqidMapJson, Map.class);
            }
            if (reqorgsJson != null && !reqorgsJson.isEmpty()) {
                idorgmap = (Map<String, String>) SerializationUtils.fromJsonString(reqorgsJson, Map.class);
            }

            // Both maps must be non-empty; otherwise nothing is updated.
            if (idreqidMap.size() > 0 && idorgmap.size() > 0) {
                HashSet<String> orgSet = new HashSet<>();
                for (Map.Entry<String, String> idorgentry : idorgmap.entrySet()) {
                    orgSet.add(idorgentry.getValue());
                }
                // 检查这些组织有没有启用协同
                Map<String, String> poolEnableMap = PsscParamUtil.ifTaskPoolEnable(orgSet);
                // idorgmap is reassigned above, so the lambda needs this effectively final copy.
                Map<String, String> finalIdorgmap = idorgmap;
                // Business keys whose org is reported "false" are removed from the list passed in,
                // using the same rule as the save branches.
                businesskeys.removeIf(id -> "false".equals(poolEnableMap.get(finalIdorgmap.get(id))));

                // Entry ids from all remaining keys are merged, so an entry shared by two deleted
                // bills is handled once.
                HashSet<String> reqIdSet = new HashSet<>();
                for (String businesskey : businesskeys) {
                    reqIdSet.addAll(idreqidMap.get(businesskey));
                }
                QFilter taskSrcidFilter = new QFilter("srcentryid", "in", reqIdSet);
                // With no task for these entries nothing else is queried.
                DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,srcentryid,statusbeforeend", taskSrcidFilter.toArray());
                if (null == tasks || tasks.length == 0) {
                    return;
                }
                HashMap<String, String> statusMap = new HashMap<>();
                // Any sourcing demand still naming an entry marks it SOURCED first; the quantity
                // loop below may overwrite that.
                QFilter sourceFilter = new QFilter("entryentity.srcentryid", "in", reqIdSet);
                DynamicObjectCollection demands = QueryServiceHelper.query("src_demand", "entryentity.srcentryid srcentryid", sourceFilter.toArray());
                for (DynamicObject dynamicObject : demands) {
                    statusMap.put(dynamicObject.getString("srcentryid"), HandleStatusEnums.SOURCED.getValue());
                }
                List<Long> reqentryidList = reqIdSet.stream().map(Long::parseLong).collect(Collectors.toList());
                QFilter filter = new QFilter("billentry.id", "in", reqentryidList);
                DynamicObjectCollection applyEntries = QueryServiceHelper.query("pm_purapplybill",
                        "billentry.joinqty joinqty,billentry.applyqty applyqty, billentry.id id", filter.toArray());
                // Quantity beats demand: an entry with nonzero joinqty is set to PARTORDER or
                // TOORDER even if it was marked SOURCED. Example with applyqty 10: joinqty 3 gives
                // PARTORDER, joinqty 10 gives TOORDER.
                for (DynamicObject dynamicObject : applyEntries) {
                    BigDecimal joinqty = dynamicObject.getBigDecimal("joinqty");
                    // Zero joinqty leaves any SOURCED mark in place, or no mark at all.
                    if (joinqty.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    BigDecimal applyqty = dynamicObject.getBigDecimal("applyqty");
                    if (joinqty.compareTo(applyqty) < 0) {
                        statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.PARTORDER.getValue());
                    } else {
                        statusMap.put(dynamicObject.getString("id"), HandleStatusEnums.TOORDER.getValue());
                    }
                }
                // Any task not given a status above becomes processing, whatever its handler.
                // As in saveTaskStatus, a terminated task keeps its handlestatus and the derived
                // status goes into statusbeforeend.
                for (DynamicObject task : tasks) {
                    String statusField = HandleStatusEnums.TERMINATED.getValue().equals(task.getString("handlestatus")) ? "statusbeforeend" : "handlestatus";
                    if (statusMap.containsKey(task.getString("srcentryid"))) {
                        task.set(statusField, statusMap.get(task.getString("srcentryid")));
                    } else {
                        task.set(statusField, HandleStatusEnums.PROCESSING.getValue());
                    }
                }
                // All loaded tasks are saved, since each one receives a value in the loop above.
                SaveServiceHelper.save(tasks);
            }

        }
    }
}
