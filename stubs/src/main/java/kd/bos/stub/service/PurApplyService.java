// Stand-in for the purchase application's service scmc.pm.PurApplyService, not the real one:
// writes handler, group and purchase method into the entries of stored purchase applications.
package kd.bos.stub.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class PurApplyService {

    /** Answers [{success}]: false when an application or entry is not stored. */
    public List<Map<String, Object>> updateOperatorAndGroup(Map<Long, Map<String, Object>> params) {
        boolean success = true;
        for (Map.Entry<Long, Map<String, Object>> entry : params.entrySet()) {
            Map<String, Object> values = entry.getValue();
            DynamicObject bill = Store.load("pm_purapplybill", DynamicObject.toLong(values.get("id")));
            DynamicObject row = null;
            for (DynamicObject candidate : bill == null ? new ArrayList<DynamicObject>() : bill.getDynamicObjectCollection("billentry")) {
                if (DynamicObject.toLong(candidate.getPkValue()) == entry.getKey()) {
                    row = candidate;
                }
            }
            if (row == null) {
                success = false;
                continue;
            }
            row.set("entryoperator", values.get("entryoperator"));
            row.set("entryoperatorgroup", values.get("entryoperatorgroup"));
            row.set("purmethod", values.get("purmethod"));
            Store.save(bill);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", success);
        List<Map<String, Object>> result = new ArrayList<>();
        result.add(answer);
        return result;
    }
}
