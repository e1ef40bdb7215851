// Stand-in for the platform API, not the real platform: the company of an org (stand-in
// table stub_orgcompany).
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class OrgUnitServiceHelper {

    public static Map<String, Object> getCompanyByOrg(long orgId, Boolean includeSelf, Boolean checkPermission) {
        Map<String, Object> company = new HashMap<>();
        List<DynamicObject> rows = Store.select("stub_orgcompany", new QFilter("org", "=", orgId).toArray());
        if (!rows.isEmpty()) {
            company.put("id", rows.get(0).getLong("company"));
        }
        return company;
    }
}
