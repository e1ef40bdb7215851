// Stand-in for the platform API, not the real platform: granted permissions (stand-in
// table stub_permission).
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("appid", "=", appId).and("entitykey", "=", entity)
                .and("permitem", "=", permItemId);
        return QueryServiceHelper.exists("stub_permission", filter.toArray());
    }
}
