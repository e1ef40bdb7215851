// Stand-in for the platform API, not the real platform: deployed applications, from the
// "app." metadata keys and the stand-in table stub_app; null for an application not deployed.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String number) {
        String id = Meta.get("app." + number);
        if (id == null) {
            List<DynamicObject> rows = Store.select("stub_app", new QFilter("number", "=", number).toArray());
            id = rows.isEmpty() ? null : rows.get(0).getString("appid");
        }
        return id == null ? null : new AppInfo(id);
    }
}
