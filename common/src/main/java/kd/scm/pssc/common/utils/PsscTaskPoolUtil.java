/*
 * Decides how purchase-task records ("pssc_mytask") are handled. setValByCategoryStrategy asks the
 * category strategy service whether a task should go to the mall, and setTargetValByPrice marks
 * tasks with a positive fetched tax-inclusive price as orders. setBizPersonOrBizGroup assigns
 * handler, handle user and purchase group by material or category, and setHandleStatus derives the
 * handling status from handler and group. Both purchase-method setters only touch tasks whose
 * purmethod is still blank, so whichever runs first decides a task. Automatic runs (isHandOperate
 * false) collect handle-log entries in a list and write them in one batch through saveHandleLog;
 * manual runs write no log.
 */
package kd.scm.pssc.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.mpscmm.msbd.business.helper.FetchPriceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.enums.PurMethodEnums;
import kd.scm.pssc.common.helper.MaterialOperatorHelper;
import kd.scm.pssc.common.helper.MaterialOperatorInfo;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.log.PsscHandleLogService;

/**
 * 任务池工具类
 */

public class PsscTaskPoolUtil {

    private static Log logger = LogFactory.getLog(PsscTaskPoolUtil.class);

    /**
     * 处理状态设置
     * @param task 任务池实体
     * @param isHandOperation 是否人工干预
     */
    public static void setHandleStatus(DynamicObject task,Boolean isHandOperation){
        // A null task is ignored. Manual edits only move TOALLOCATE to PROCESSING and otherwise
        // keep the user's status; automatic calls recompute from handler and purchase group. For
        // example, handler 0 with group 0 gives TOALLOCATE, handler 7 gives PROCESSING, and
        // handler 0 with group 5 also stays TOALLOCATE.
        if (null==task){ return; }
        if (isHandOperation && HandleStatusEnums.TOALLOCATE.getValue().equals(task.getString("handlestatus"))) {
            // 如果是人为的分配 则处理状态是可分配 那么将处理状态更改为处理中
            task.set("handlestatus",HandleStatusEnums.PROCESSING.getValue());
            return;
        }else if(isHandOperation && !HandleStatusEnums.TOALLOCATE.getValue().equals(task.getString("handlestatus"))){
            // 如果是手工的编辑操作 且之前就不是可分配状态 那么此时就不需要再处理了 因为用户可能人为的处理了任务
            return;
        }
        // Default for automatic runs; a task with a group but no handler matches neither branch
        // below and keeps this value.
        String handleStatus=HandleStatusEnums.TOALLOCATE.getValue();
        Long handlerId=0L;
        Object handler = task.get("handler");
        // handler may hold a raw id (as setHandlerInfo writes it) or a loaded object, so both forms
        // are read.
        if (handler instanceof Long){
            handlerId = (Long) handler;
        }else if (handler instanceof DynamicObject){
            handlerId = task.getLong("handler.id");
        }
        Long purGroupId=0L;
        Object purGroup = task.get("purgroup");
        if (purGroup instanceof Long){
            purGroupId = (Long) purGroup;
        }else if (purGroup instanceof DynamicObject){
            purGroupId = task.getLong("purgroup.id");
        }
        // 处理人处理组均未设置处理人和处理组 可分配
        if (handlerId==0 && purGroupId==0){
            handleStatus=HandleStatusEnums.TOALLOCATE.getValue();
        }else if (handlerId>0){
            // 有处理人代表确定处理实体为哪个人
            handleStatus=HandleStatusEnums.PROCESSING.getValue();
        }
        task.set("handlestatus",handleStatus);
    }

    /**
     * 基于采购方式品类策略建议 设置值
     * @param targetObjects 任务池实体数组
     */
    public static void setValByCategoryStrategy(List<DynamicObject> targetObjects,boolean isHandOperate) {
        // 业务层面调用
        List<Map<String,Object>> paramMaps=new ArrayList<>(targetObjects.size());
        // 组织+基础资料类型+基础资料ID 最终都是唯一值
        Map<String, List<DynamicObject>> keyTargetObjMap=new HashMap<>(targetObjects.size());
        Long baseDataId=0L;
        String baseDataType="";
        // 记录日志相关信息
        PsscHandleLogService psscHandleLogService = new PsscHandleLogService();
        List<HandleLogEntity> logEntityList = new ArrayList<>(16);
        for (DynamicObject taskPool : targetObjects) {
            // Tasks that already have a purchase method are skipped, so the strategy fills blanks
            // and never replaces a method set earlier.
            if (!taskPool.getString("purmethod").isEmpty()) {
                continue;
            }
            StringBuilder uniqueKeySb =new StringBuilder();

            Map<String,Object> rowParamMap=new HashMap<>(4);
            Long purOrgId = taskPool.getLong("purorg.id");
            rowParamMap.put("orgId",purOrgId);
            rowParamMap.put("entityKey","pssc_mytask");
            Long matId = taskPool.getLong("material.id");
            // For this strategy service a material-based task is sent as type "2" and a
            // category-based one as "1"; setBizPersonOrBizGroup uses 1 for material and 2 for
            // category with its own helper.
            if (matId>0L){
                baseDataType ="2";
                baseDataId=matId;
            } else{
                Long categoryId=taskPool.getLong("category.id");
                baseDataType="1";
                baseDataId=categoryId;
            }
            rowParamMap.put("baseDataType",baseDataType);
            rowParamMap.put("baseDataId",baseDataId);
            // 拼装最终判定唯一值的key
            uniqueKeySb.append(purOrgId).append('-').append(baseDataId).append('-').append(baseDataType);
            // Tasks with the same org, base data id and type share one list, e.g. key
            // "1001-2002-2", so one strategy answer updates all of them; paramMaps still gets one
            // row per task.
            keyTargetObjMap.computeIfAbsent(uniqueKeySb.toString(), key -> new ArrayList<>(1)).add(taskPool);
            // 拼装好后放入集合
            paramMaps.add(rowParamMap);
        }
        // The returned "data" map is read with these same keys, so the key format built above must
        // match what the service returns.
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("bd", "pbd", "ICategoryService","matchPurChaseStrategy", new Object[]{paramMaps,"pssc_mytask"});
        logger.info("请求品类返回值为：" + SerializationUtils.toJsonString(result));
        // A null result leaves every task unchanged; a false success flag only logs the service's
        // "error".
        if (null==result){return;}
        Object success = result.get("success");
        if (null!=success && (Boolean)success){
            Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) result.get("data");
            if(null!=data){
                for (Map.Entry<String,Map<String, Object>> dataMapEntry :data.entrySet()) {
                    List<DynamicObject> taskPools = keyTargetObjMap.get(dataMapEntry.getKey());
                    if (null==taskPools){continue;}
                    Map<String, Object> purStrategyDataMap = dataMapEntry.getValue();
                    if (null==purStrategyDataMap){continue;}
                    Object isMal = purStrategyDataMap.get("isMal");
                    // isMal is compared by its string form, so Boolean true and the string "true"
                    // both count; anything else, null included, leaves purmethod blank.
                    if (!String.valueOf(isMal).equals("true")){
                        // 不建议设置为商城
                        continue;
                    }
                    for (DynamicObject taskPool : taskPools) {
                        taskPool.set("purmethod",PurMethodEnums.MALL.getValue());
                        // Manual runs set the method without a log entry; automatic runs log it,
                        // and the batch is saved once after all keys are processed.
                        if(!isHandOperate){
                            recordTargetLog(psscHandleLogService,logEntityList, taskPool, "mall");
                        }
                    }
                }
                // Reached only when the service returned data; in the other paths no log entries
                // were added.
                saveHandleLog(logEntityList);
            }
        }else {
            BizLog.log("###setValByCategoryStrategy matchPurChaseStrategy fail:" + result.get("error"));
        }
    }

    /**
     * 需求单 流转去向 记录日志
     * @param psscHandleLogService 采购购服务处理日志服务类
     * @param logEntityList 日志子实体集合 用于处理日志
     * @param taskPool 任务池实体
     * @param purType 记录日志内容相关的采购方式
     */
    public static void recordTargetLog(PsscHandleLogService psscHandleLogService,List<HandleLogEntity> logEntityList, DynamicObject taskPool,String purType) {
        // Starts from the sourcing remark; "mall" and "order" swap in their own text, and any
        // other purType keeps the sourcing remark. The entry is only added to logEntityList, and
        // the caller must pass that list to saveHandleLog for it to be written.
        String targetRemark= ResManager.loadKDString("系统确认采购方式为寻源","PsscTaskPoolUtil_1","scm-pssc-common");
        switch (purType){
            case "mall": targetRemark =  ResManager.loadKDString("系统确认采购方式为商城","PsscTaskPoolUtil_2","scm-pssc-common");
            break;
            case "order": targetRemark =  ResManager.loadKDString("系统确认采购方式为订单","PsscTaskPoolUtil_3","scm-pssc-common");
            break;
            default:break;
        }
        HandleLogEntity targetlogEntity = PsscHandleLogHelper.getLogInfo(targetRemark,"");
        psscHandleLogService.updateLogInfo(targetlogEntity,"target", taskPool,"pssc_mytask");
        logEntityList.add(targetlogEntity);
    }

    /**
     * 基于价格，设置采购方式为订单
     * @param myTaskObjs 数据包
     * @param isHandOperate
     */
    public static void setTargetValByPrice(List<DynamicObject> myTaskObjs, boolean isHandOperate) {
        // 记录日志相关信息
        Map<Long, List<DynamicObject>> billMap = new HashMap<>(8);
        // Keeps the qualifying tasks in input order for applying results, while billMap groups the
        // same tasks by purchase org for the price service.
        List<DynamicObject> getPriceObjList = new ArrayList<>(8);
        PsscHandleLogService psscHandleLogService = new PsscHandleLogService();
        List<HandleLogEntity> logEntityList = new ArrayList<>(16);
        for (DynamicObject myTask : myTaskObjs) {
            String purmethod = myTask.getString("purmethod");
            // 只校验采购方式未指定的记录
            if (!purmethod.isEmpty()) {
                continue;
            }
            Long orgId = myTask.getLong("purorg.id");
            List<DynamicObject> myTaskObjsList = billMap.get(orgId);
            if (null == myTaskObjsList) {
                myTaskObjsList = new ArrayList<>(4);
            }
            myTaskObjsList.add(myTask);
            billMap.put(orgId, myTaskObjsList);
            getPriceObjList.add(myTask);
        }
        Map<String, Object> quoteOtherParam = new HashMap<>(1);
        // Returns before calling the price service when no task has a blank purchase method.
        if (billMap.size() == 0) {
            return;
        }
        logger.info("取价参数：" + SerializationUtils.toJsonString(billMap));
        // The result is keyed by purchase org id, and each org's map holds prices under "<task
        // pk>$$priceandtax".
        Map<Long, Map<String, Object>> result = FetchPriceHelper.integrationFetchPrice(billMap, "pssc_mytask", quoteOtherParam);
        logger.info("取价结果为：" + SerializationUtils.toJsonString(result));
        if (null == result) {
            return;
        }
        // 按照最终结果配置建议
        for (DynamicObject myTask : getPriceObjList) {
            Long orgId = myTask.getLong("purorg.id");
            Map<String, Object> priceMap = result.get(orgId);
            if (null == priceMap) {
                continue;
            }
            Object pkId = myTask.getPkValue();
            // Example: task pk 123 is read from "123$$priceandtax"; a missing price counts as 0,
            // and only a price above 0 sets ORDER, so tasks without a price keep a blank method.
            Object priceObj = priceMap.get(pkId + "$$priceandtax");
            BigDecimal taxPrice = null == priceObj ? BigDecimal.ZERO : (BigDecimal) priceObj;
            if (taxPrice.compareTo(BigDecimal.ZERO) > 0) {
                myTask.set("purmethod", PurMethodEnums.ORDER.getValue());
                if(!isHandOperate){
                    recordTargetLog(psscHandleLogService, logEntityList, myTask, "order");
                }
            }
        }
        // Nothing is written when no entries were added, as on manual runs.
        saveHandleLog(logEntityList);
    }

    /**
     * 基于物料设置业务人员或者业务小组
     * @param targetObjects 数据包
     * @param isHandOperate
     */
    public static void setBizPersonOrBizGroup(List<DynamicObject> targetObjects, boolean isHandOperate) {
        // 收集请求参数 设置需要的字段
        Set<MaterialOperatorInfo> materialOpSet = new HashSet<>(targetObjects.size());
        int baseDataType = 1; // 基础资料类型
        // 后续根据某个值从这里使用rowKey作为Map的key从源始单据体中取出记录
        Map<String, List<DynamicObject>> rowKeyObjMap = new HashMap<>(targetObjects.size());
        for (DynamicObject taskPool : targetObjects) {
            MaterialOperatorInfo info = new MaterialOperatorInfo();
            Long orgId;
            // Tasks whose method is "sourc" are matched under their source org, all others under
            // the purchase org.
            if ("sourc".equals(taskPool.getString("purmethod"))) {
                orgId = taskPool.getLong("sourceorg.id");
            } else {
                orgId = taskPool.getLong("purorg.id");
            }
            Long materialId = taskPool.getLong("material.id");
            Long categoryId = taskPool.getLong("category.id");
            // 有物料ID 则当成物料看待
            if (materialId > 0L) {
                baseDataType = 1; // 物料的baseDataType为1
            } else {
                baseDataType = 2; //品类baseDataType为2
            }
            info.setOrgid(orgId);
            info.setMaterialid(materialId);
            info.setMaterialgroupid(categoryId);
            info.setMaterialtype(baseDataType);
            materialOpSet.add(info);
            //hashset 会自动过滤重复指定的值 重复放入无效
            String rowKey = getRowKey(orgId, materialId, categoryId, baseDataType);
            rowKeyObjMap.computeIfAbsent(rowKey, key -> new ArrayList<>(1)).add(taskPool);
        }
        // 记录日志相关信息
        PsscHandleLogService psscHandleLogService = new PsscHandleLogService();
        List<HandleLogEntity> logEntityList = new ArrayList<>(16);
        MaterialOperatorHelper helper = new MaterialOperatorHelper();
        // Each returned info is matched back to tasks by rebuilding the row key from its org,
        // material, category and type, so an info whose fields differ from the request finds no
        // tasks.
        Set<MaterialOperatorInfo> resultSet = helper.getOperatorByMaterial(materialOpSet, "pssc_mytask");
        /**
         * 将返回值MaterialOperatorInfo里的operatorid(策略匹配上的 有效的经办人ID)取出来集合化取名叫operatoridList
         * 放入加载查询条件 id in operatoridList
         */
        ArrayList<Long> operatoridList = new ArrayList<>(resultSet.size());
        for (MaterialOperatorInfo info : resultSet) {
            long operatorid = info.getOperatorid();
            // Infos with no matched operator (id 0 or below) are left out of the operator load and
            // are also skipped in the assignment below.
            if (operatorid <= 0L) {
                continue;
            }
            operatoridList.add(operatorid);
        }
        QFilter idFilter = new QFilter("id", "in", operatoridList);
        // 加载操作员 用于记录分配日志时取操作员名称
        Map<Object, DynamicObject> operatorMap = BusinessDataServiceHelper.loadFromCache("bd_operator", idFilter.toArray());

        for (MaterialOperatorInfo info : resultSet) {
            String rowKey = getRowKey(info.getOrgid(), info.getMaterialid(), info.getMaterialgroupid(), info.getMaterialtype());
            List<DynamicObject> myTasks = rowKeyObjMap.get(rowKey);
            if (null == myTasks) {
                continue;
            }
            for (DynamicObject myTask : myTasks) {
                // Manual runs overwrite any current handler with the matched operator but write no
                // log and add no partner. Automatic runs assign only tasks with no handler yet,
                // then log the allocation and, when a person was matched, add that person to the
                // "partners" multi-base-data field.
                if (info.getOperatorid()>0L && isHandOperate) {
                   setHandlerInfo(info, myTask);
                } else if (!isHandOperate && info.getOperatorid()>0L && myTask.getLong("handler.id") == 0) {
                    setHandlerInfo(info, myTask);
                    recordAllocateLog(psscHandleLogService, logEntityList, myTask, operatorMap);
                    if(info.getPersonid()>0){
                        Set<Long> idSet =new HashSet<>(1);
                        idSet.add(info.getPersonid());
                        MultiBasedataUtils.setMultiBasedataForBillObj(myTask, idSet,"partners");
                    }
                }
            }
        }
        saveHandleLog(logEntityList);
    }

    /**
     * 保存操作日志
     * @param logEntityList
     */
    public static  void saveHandleLog(List<HandleLogEntity> logEntityList) {
        // An empty list skips the write, so callers can call this whatever the outcome.
        if (!logEntityList.isEmpty()) {
            PsscHandleLogHelper.log(logEntityList);
        }
    }

    /**
     * 记录分配日志
     * @param psscHandleLogService 采购购服务处理日志服务类
     * @param logEntityList 日志子实体集合 用于处理日志
     * @param myTask 任务池实体
     * @param operatorMap 操作员缓存
     */
    private static void recordAllocateLog(PsscHandleLogService psscHandleLogService, List<HandleLogEntity> logEntityList, DynamicObject myTask,Map<Object, DynamicObject> operatorMap ) {
        // Reads the handler id that setHandlerInfo has just written, so it must run after that
        // call; if the operator is not in operatorMap, no entry is added.
        long handlerid = myTask.getLong("handler_id");
        DynamicObject handler = operatorMap.get(handlerid);
        if (handler == null) {return;}
        String operName = handler.getString("operatorname");
        StringBuilder remarkSb = new StringBuilder();
        remarkSb.append(ResManager.loadKDString("系统分配给", "PsscTaskPoolUtil_0", "scm-pssc-common")).append(operName);
        HandleLogEntity logEntity = PsscHandleLogHelper.getLogInfo(remarkSb.toString(), "");
        psscHandleLogService.updateLogInfo(logEntity, "allocate", myTask);
        logEntityList.add(logEntity);
    }

    /**
     * 设置执行人的信息
     * @param info 策略匹配出的经办信息
     * @param myTask 任务池实体
     */
    private static void setHandlerInfo(MaterialOperatorInfo info, DynamicObject myTask) {
        // Writes raw ids to both the reference field and its "_id" field for handler, handle user
        // and purchase group.
        myTask.set("handler", info.getOperatorid());
        myTask.set("handler_id", info.getOperatorid());
        myTask.set("handleuser", info.getPersonid());
        myTask.set("handleuser_id", info.getPersonid());
        myTask.set("purgroup", info.getOperatorgroupid());
        myTask.set("purgroup_id", info.getOperatorgroupid());
    }

    /**
     * Builds "org-material-category-type" with '-' separators; the request side and the result
     * side both use this method, so their keys agree, and a null id appears as "null".
     */
    private static String getRowKey(Long orgId, Long matId, Long categoryId, int baseDataType) {
        StringBuilder rowKeySb =new StringBuilder();
        rowKeySb.append(orgId).append('-').append(matId).append('-').append(categoryId).append('-').append(baseDataType);
        return rowKeySb.toString();
    }


}
