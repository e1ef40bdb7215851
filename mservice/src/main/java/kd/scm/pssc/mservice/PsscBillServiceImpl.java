/*
 * Updates the handling status of task-pool records, found through the source entry ids of
 * requisition lines, and reports the outcome as a map with a "success" flag and, on failure, an
 * "errmsg" text. Termination copies the current status into statusbeforeend so that a later
 * reversal can copy it back. The task-pool switch lookup is passed straight to the parameter
 * utility.
 */
package kd.scm.pssc.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.utils.PsscParamUtil;
import kd.scm.pssc.mservice.api.IPsscBillService;

/**
 * Description 供应链单据处理类
 *
 */
public class PsscBillServiceImpl implements IPsscBillService {

    private static Log log = LogFactory.getLog(PsscBillServiceImpl.class);


    /**
     * 更新任务池处理状态，供应链参数：申请单分录id及事项
     * @param reqEntryIds
     *          申请单分录id集合
     * @param type
     *          事项
     * @return 处理结果
     */
    @Override
    public Map<String,Object> updateContractStatus(Set<Long> reqEntryIds, String type){
        log.info("更新任务池处理状态，供应链参数：" + JSONObject.toJSONString(reqEntryIds));
        // A null or empty set stops before any query and returns {success=false, errmsg=...}, so
        // nothing is saved.
        if (reqEntryIds == null || reqEntryIds.isEmpty()){
            String expMsg = String.format(ResManager.loadKDString("更新任务池处理状态，供应链参数异常","PsscBillServiceImpl_0", "scm-pssc-mservice",
                    new Object[0]));
            log.error(expMsg);
            return buildFailureResult(expMsg);
        }
        //获取源单分录ID在任务池上的数据
        List<String> srcentryidList = reqEntryIds.stream().map(String::valueOf).collect(Collectors.toList());
        QFilter filter = new QFilter("srcentryid", "in", srcentryidList);
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask", "handlestatus,statusbeforeend",filter.toArray());
        for (DynamicObject dynamicObject : tasks){
            String status = dynamicObject.getString("handlestatus");
            // A type other than "1" or "2" leaves the loaded tasks unchanged, but they are still
            // saved and success is returned.
            switch (type) {
                case "1": //终止
                    // Already terminated tasks are skipped so that a repeated termination does not
                    // overwrite statusbeforeend with the terminated value, which would make the
                    // reversal restore to terminated again.
                    if (!HandleStatusEnums.TERMINATED.getValue().equals(status)){
                        dynamicObject.set("handlestatus", HandleStatusEnums.TERMINATED.getValue());
                        dynamicObject.set("statusbeforeend", status);
                    }
                    break;
                case "2": //反终止,直接将之前的状态还原，status为空时不处理
                    String statusBeforeEnd = dynamicObject.getString("statusbeforeend");
                    // statusbeforeend is not cleared after restoring, so a second reversal copies
                    // the same value again.
                    if (statusBeforeEnd != null && !statusBeforeEnd.isEmpty()){
                        dynamicObject.set("handlestatus", statusBeforeEnd);
                    }
                    break;
            }
        }
        // The result is success whether or not any task matched the given entry ids.
        SaveServiceHelper.save(tasks);
        return buildSuccessResult();
    }

    @Override
    public Map<String, String> getTaskPoolOpen(Set<String> orgIds) {
        return PsscParamUtil.ifTaskPoolEnable(orgIds);
    }

    /**
     * 返回失败结果
     * @param errMsg
     * @return
     */
    private Map<String, Object> buildFailureResult(String errMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", false);
        map.put("errmsg", errMsg);
        return map;
    }

    /**
     * 返回成功结果
     * @return
     */
    private HashMap<String, Object> buildSuccessResult() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("success", true);
        return map;
    }

}
