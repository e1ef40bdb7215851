// Stand-in for the category application's service bd.pbd.ICategoryService, not the real one:
// matches purchase strategies from the stand-in table stub_purstrategy.
package kd.bos.stub.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class CategoryService {

    /** Answers {success, data: {"<orgId>-<baseDataId>-<baseDataType>": {isMal, srcOrgId}}}. */
    public Map<String, Object> matchPurChaseStrategy(List<Map<String, Object>> paramRows, String entityKey) {
        Map<String, Object> data = new HashMap<>();
        for (Map<String, Object> param : paramRows) {
            QFilter filter = new QFilter("org", "=", param.get("orgId")).and("basedatatype", "=", param.get("baseDataType"))
                    .and("basedata", "=", param.get("baseDataId"));
            List<DynamicObject> found = Store.select("stub_purstrategy", filter.toArray());
            if (!found.isEmpty()) {
                Map<String, Object> strategy = new HashMap<>();
                strategy.put("isMal", found.get(0).getBoolean("ismall"));
                strategy.put("srcOrgId", found.get(0).getLong("srcorg"));
                data.put(param.get("orgId") + "-" + param.get("baseDataId") + "-" + param.get("baseDataType"), strategy);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
