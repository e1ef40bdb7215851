/*
 * Shared helpers for the task pool: reading tasks and parameters from views, filling handling-form
 * entries from tasks, copying field values, saving purchase order relations and setting sourcing
 * organizations from category strategies. Most methods are stateless wrappers over query, load and
 * save services. setEntryDefaultValue, copyDynamicObjectValue and setSourceOrg change objects only
 * in memory, while saveDynamicObjects and saveRelation write to the database.
 */
package kd.scm.pssc.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pssc.common.PsscOperationContext;
import kd.scm.pssc.common.constant.PsscCommonConstant;

/**
 * 任务池通用工具类
 */
public class PsscCommonUtils {

    /**
     * Used only by setSourceOrg to record a failed strategy call.
     */
    private static Log logger = LogFactory.getLog(PsscCommonUtils.class);

    /**
     * 列表焦点行对应的任务
     * 
     * @param listView 列表界面
     * @return 任务（id、编号、源单信息），没有焦点行时返回null
     */
    public static DynamicObject getReqPoolObj(IFormView listView) {
        // The list control must have the key billlistap; the focused row, not the selection,
        // decides the task.
        BillList billList = listView.getControl("billlistap");
        Object pkId = billList.getFocusRowPkId();
        if (pkId == null) {
            return null;
        }
        // Queries the list's own entity, so the returned object has only the five listed fields
        // and is not a full bill.
        DynamicObjectCollection rows = QueryServiceHelper.query(billList.getEntityId(),
                "id, number, srcbillid, srcentryid, srcbilltype", new QFilter("id", "=", pkId).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * 处理界面标识：pssc_reqpool_ + 操作标识 + 后缀
     */
    public static String getOpNumber(String opKey, String prefix, String suffix) {
        // Plain concatenation with no separators; for example, opKey "a", prefix "b" and suffix
        // "c" give the constant followed by "abc".
        return PsscCommonConstant.PSSC_REQPOOL_ + opKey + prefix + suffix;
    }

    public static void saveDynamicObjects(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    /**
     * 界面参数中的ID集合，参数可为数字集合或其JSON文本，没有时返回空集合
     */
    public static Set<Long> getHandleIdsFromView(IFormView view, String key) {
        // Accepts a JSON array string such as [1, "2"], which becomes {1, 2}, or a collection; any
        // other value, or no parameter, gives an empty set.
        Object param = getCustomParamValue(view, key);
        Set<Long> ids = new HashSet<>();
        if (param instanceof String) {
            param = SerializationUtils.fromJsonString((String) param, List.class);
        }
        if (param instanceof Collection) {
            for (Object id : (Collection<?>) param) {
                // Numbers convert directly and other elements are parsed from text, so a
                // non-numeric element throws NumberFormatException; repeated IDs collapse and
                // order is not kept.
                ids.add(id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id)));
            }
        }
        return ids;
    }

    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParam(key);
    }

    /**
     * 按条件加载单据的全部字段
     */
    public static DynamicObject[] loadBillObjsByQFilter(String entity, QFilter filter) {
        // The field list comes from DynamicObjectUtil.getSelectfields for the entity, and the
        // filter is applied in its array form.
        return BusinessDataServiceHelper.load(entity, DynamicObjectUtil.getSelectfields(entity, true), filter.toArray());
    }

    /**
     * 每个任务在界面分录新增一行：分录与任务同名且未排除的字段取任务的值，srcbillid为任务ID
     * 
     * @param view 处理界面
     * @param entryKey 分录标识
     * @param excludeFields 不取值的字段
     * @param tasks 任务
     */
    public static void setEntryDefaultValue(IFormView view, String entryKey, Set<String> excludeFields, DynamicObject[] tasks) {
        if (tasks == null) {
            return;
        }
        DynamicObjectCollection entry = view.getModel().getEntryEntity(entryKey);
        // The caller's exclusion set is copied, so adding id and seq here does not change it;
        // those two are always skipped so each new row keeps its own identity and sequence.
        Set<String> exclude = new HashSet<>(excludeFields);
        exclude.add("id");
        exclude.add("seq");
        for (DynamicObject task : tasks) {
            DynamicObject row = entry.addNew();
            for (IDataEntityProperty property : entry.getDynamicObjectType().getProperties()) {
                String name = property.getName();
                // A field is copied only when the task has a property of the same name and its
                // value is not a collection, which leaves entry and multi-select fields out.
                if (!exclude.contains(name) && task.getDataEntityType().getProperties().containsKey(name)
                        && !(task.get(name) instanceof Collection)) {
                    row.set(name, task.get(name));
                }
            }
            // Set after the copy loop so it wins over any srcbillid copied from the task; the task
            // ID is stored as text.
            row.set("srcbillid", String.valueOf(task.getPkValue()));
        }
    }

    /**
     * 处理界面分录的字段，不含id及seq
     */
    public static List<String> getEntryProperties(PsscOperationContext context) {
        List<String> properties = new ArrayList<>();
        // The context's target entry must be set first; the result lists property names in
        // metadata order.
        for (IDataEntityProperty property : context.getTargetObjs().getDynamicObjectType().getProperties()) {
            if (!"id".equals(property.getName()) && !"seq".equals(property.getName())) {
                properties.add(property.getName());
            }
        }
        return properties;
    }

    /**
     * 复制字段值：列出的、未排除的且目标也有的字段取源的值
     * 
     * @param row -1 表示在给定的两个对象之间复制
     */
    public static void copyDynamicObjectValue(DynamicObject from, DynamicObject to, List<String> properties,
            Set<String> excludeFields, int row) {
        for (String property : properties) {
            // Only the target's properties are checked, so a listed name the target lacks is
            // silently skipped, and excluded names are never copied.
            if (!excludeFields.contains(property) && to.getDataEntityType().getProperties().containsKey(property)) {
                to.set(property, from.get(property));
            }
        }
    }

    /**
     * 保存采购订单与采购申请分录的关联（pssc_order_relation），已有关联的订单不再保存
     * 
     * @param orders 采购订单
     */
    public static void saveRelation(List<DynamicObject> orders) {
        // IDs are compared as text, both in the query and in the skip check below.
        List<String> orderIds = new ArrayList<>(orders.size());
        for (DynamicObject order : orders) {
            orderIds.add(order.getString("id"));
        }
        Set<String> relatedIds = new HashSet<>();
        QFilter filter = new QFilter("orderid", "in", orderIds);
        // Orders that already have a relation record are found in one query and skipped, so a
        // second call for the same orders saves nothing.
        for (DynamicObject relation : QueryServiceHelper.query("pssc_order_relation", "orderid", filter.toArray())) {
            relatedIds.add(relation.getString("orderid"));
        }
        List<DynamicObject> relations = new ArrayList<>(orders.size());
        for (DynamicObject order : orders) {
            if (relatedIds.contains(order.getString("id"))) {
                continue;
            }
            DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("pssc_order_relation");
            relation.set("orderid", order.getString("id"));
            DynamicObjectCollection relationRows = relation.getDynamicObjectCollection("entryentity");
            for (DynamicObject orderRow : order.getDynamicObjectCollection("billentry")) {
                // Only order entries sourced from pm_purapplybill are linked; each relation row
                // pairs the order entry ID with its source entry ID.
                if ("pm_purapplybill".equals(orderRow.getString("srcbillentity"))) {
                    DynamicObject relationRow = relationRows.addNew();
                    relationRow.set("orderentryid", orderRow.getString("id"));
                    relationRow.set("ordersrcentryid", orderRow.getString("srcbillentryid"));
                }
            }
            // An order with no such entries produces no relation record.
            if (!relationRows.isEmpty()) {
                relations.add(relation);
            }
        }
        if (!relations.isEmpty()) {
            // All new relations are saved in one call, and nothing is saved when every order was
            // skipped.
            SaveServiceHelper.save(relations.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 按品类策略建议设置寻源组织：人工处理时覆盖，自动处理时只填充为空的寻源组织
     * 
     * @param tasks 任务
     * @param isHandOperate 是否人工处理
     */
    public static void setSourceOrg(List<DynamicObject> tasks, boolean isHandOperate) {
        List<Map<String, Object>> paramMaps = new ArrayList<>(tasks.size());
        Map<String, List<DynamicObject>> keyTasksMap = new HashMap<>(tasks.size());
        for (DynamicObject task : tasks) {
            Map<String, Object> rowParamMap = new HashMap<>(4);
            long purOrgId = task.getLong("purorg.id");
            long matId = task.getLong("material.id");
            // With a material, the strategy is matched on the material as type "2"; otherwise it
            // is matched on the category as type "1".
            String baseDataType = matId > 0L ? "2" : "1";
            long baseDataId = matId > 0L ? matId : task.getLong("category.id");
            rowParamMap.put("orgId", purOrgId);
            rowParamMap.put("entityKey", "pssc_mytask");
            rowParamMap.put("baseDataType", baseDataType);
            rowParamMap.put("baseDataId", baseDataId);
            paramMaps.add(rowParamMap);
            // Tasks are grouped by org-baseDataId-type; for example, purchase org 100 with
            // material 200 gives "100-200-2", and with no material but category 300 gives
            // "100-300-1". Tasks sharing a key share one strategy result.
            keyTasksMap.computeIfAbsent(purOrgId + "-" + baseDataId + "-" + baseDataType, key -> new ArrayList<>()).add(task);
        }
        // One service call covers all tasks, and its data map is looked up with the same key
        // format built above.
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("bd", "pbd",
                "ICategoryService", "matchPurChaseStrategy", new Object[] {paramMaps, "pssc_mytask"});
        // A null response, a success flag other than true, or no data leaves every task unchanged
        // and only logs the error.
        if (result == null || !Boolean.TRUE.equals(result.get("success")) || result.get("data") == null) {
            logger.info("setSourceOrg matchPurChaseStrategy fail:" + (result == null ? null : result.get("error")));
            return;
        }
        Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) result.get("data");
        for (Map.Entry<String, Map<String, Object>> strategy : data.entrySet()) {
            Object srcOrg = strategy.getValue() == null ? null : strategy.getValue().get("srcOrgId");
            long srcOrgId = srcOrg == null ? 0L : Long.parseLong(String.valueOf(srcOrg));
            // Entries with a missing or non-positive sourcing org, or with a key that matches no
            // task, are ignored.
            if (srcOrgId <= 0L || !keyTasksMap.containsKey(strategy.getKey())) {
                continue;
            }
            for (DynamicObject task : keyTasksMap.get(strategy.getKey())) {
                // Manual handling overwrites the sourcing org, while automatic handling fills it
                // only where it is 0; the tasks are not saved here.
                if (isHandOperate || task.getLong("sourceorg_id") == 0L) {
                    task.set("sourceorg_id", srcOrgId);
                }
            }
        }
    }
}
