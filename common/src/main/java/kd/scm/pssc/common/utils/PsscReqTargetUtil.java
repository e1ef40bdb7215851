/*
 * Maps the number of each enabled "pssc_reqtarget" record (enable = "1") to its id; if two enabled
 * records share a number, the one loaded later wins, and when none are enabled the map is empty.
 */
package kd.scm.pssc.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 需求流转去向工具类
 */

public class PsscReqTargetUtil {

    /**
     * 获取 流转到哪个来源单据的 编码和ID的对应关系
     * @return
     */
    public static Map<String,Long> getTargetNumberIdMap(){
        Map<String, Long> numberIdMap=new HashMap<>(8);
        QFilter filter=new QFilter("enable","=","1");
        DynamicObject[] reqTargetObjs = BusinessDataServiceHelper.load("pssc_reqtarget", "id,number", filter.toArray());
        for (DynamicObject reqTarget:reqTargetObjs) {
            String number=reqTarget.getString("number");
            numberIdMap.put(number,reqTarget.getLong("id"));
        }
        return numberIdMap;
    }
}
