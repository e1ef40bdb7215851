// Small working replacement for the outside helper kd.scm.common.util.ParamUtil, not the real one:
// reads the stand-in parameter table stub_param (app parameters per org, bill parameters per
// entity).
package kd.scm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class ParamUtil {

    public static Map<String, String> getParam(String appId, String key, Set<String> orgIds) {
        Map<String, String> byOrg = new HashMap<>();
        for (String orgId : orgIds) {
            String value = read(new QFilter("appid", "=", appId).and("paramkey", "=", key).and("org", "=", orgId));
            if (value != null) {
                byOrg.put(orgId, value);
            }
        }
        return byOrg;
    }

    public static String getParam(String appId, String key) {
        return read(new QFilter("appid", "=", appId).and("paramkey", "=", key).and("org", "=", 0L));
    }

    /** "true" and "false" come back as Boolean; an unset parameter reads false. */
    public static Object getBillParam(String entity, String key) {
        String value = read(new QFilter("entitykey", "=", entity).and("paramkey", "=", key));
        if (value == null || "false".equals(value) || "true".equals(value)) {
            return "true".equals(value);
        }
        return value;
    }

    private static String read(QFilter filter) {
        List<DynamicObject> rows = Store.select("stub_param", filter.toArray());
        return rows.isEmpty() ? null : rows.get(0).getString("paramvalue");
    }
}
