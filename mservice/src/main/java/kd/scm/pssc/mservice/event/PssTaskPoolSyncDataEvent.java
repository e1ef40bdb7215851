/*
 * Handles a task-pool entity event by reading the purchase method, handler and purchase group of
 * each task named in the event and passing them to the requisition lines they came from through
 * the pm PurApplyService.updateOperatorAndGroup service. A reported failure or an exception from
 * that call is turned into a KDBizException. Any other outcome returns the event id.
 */
package kd.scm.pssc.mservice.event;

import java.util.HashMap;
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
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 同步任务池的采购方式、采购员、采购组到采购申请单
 */
public class PssTaskPoolSyncDataEvent implements IEventServicePlugin  {

    private static final Log logger = LogFactory.getLog(PssTaskPoolSyncDataEvent.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        if (evt instanceof EntityEvent) {
            EntityEvent event = (EntityEvent) evt;
            List<String> businesskeys = event.getBusinesskeys();
            // Business keys are task ids in text form, and a key that is not a number throws
            // NumberFormatException before anything is queried.
            Set<Long> taskids = new HashSet<>(businesskeys.size());
            businesskeys.forEach(row -> taskids.add(Long.parseLong(row)));
            QFilter idfilter = new QFilter("id", "in", taskids);
            DynamicObjectCollection tasks = QueryServiceHelper.query("pssc_mytask",
                    "purmethod, handler, purgroup,srcbillid,srcentryid", idfilter.toArray());
            // Keyed by source entry id, each value holds the new operator, operator group and
            // purchase method, with the source bill id under "id". Two tasks with the same source
            // entry leave only the later one.
            HashMap<Long, Map<String, Object>> paramMap = new HashMap<>();
            for (DynamicObject task : tasks) {
                HashMap<String, Object> entryinfoMap = new HashMap<>();
                entryinfoMap.put("entryoperator", task.getLong("handler"));
                entryinfoMap.put("entryoperatorgroup",task.getLong("purgroup"));
                entryinfoMap.put("purmethod",task.getString("purmethod"));
                entryinfoMap.put("id",Long.parseLong(task.getString("srcbillid")));
                paramMap.put(Long.parseLong(task.getString("srcentryid")), entryinfoMap);
            }
            try{
                Object result = DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService", "updateOperatorAndGroup", new Object[]{paramMap});
                //如果成功返回
                if(result instanceof List){
                    List<Map<String,Object>> resultList = (List<Map<String,Object>>)result;
                    if(resultList.size() > 0){
                        Boolean success = (Boolean) resultList.get(0).get("success");
                        if(success){
                            return evt.getEventId();
                        }else {
                            dealFailResult();
                        }
                    }
                }
            }catch (Exception e){
                dealFailResult();
            }
        }
        return evt.getEventId();
    }

    /**
     * 处理失败情况
     */
    private void dealFailResult(){
        String msg = ResManager.loadKDString("同步采购方式、采购员、采购组到采购申请单失败", "PssTaskPoolSyncDataEvent_0", "scm-pssc-mservice",new Object[0]);
        logger.info(msg);
        throw new KDBizException(msg);
    }

}
