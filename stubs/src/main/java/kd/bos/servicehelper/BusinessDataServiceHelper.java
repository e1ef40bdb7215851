// Stand-in for the platform API, not the real platform: full records from the
// in-memory store, handed out as copies whose references are records again.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        // selectProperties is ignored: every field comes back, where the platform loads only the
        // listed ones.
        List<DynamicObject> found = Store.select(entity, filters);
        DynamicObject[] objs = new DynamicObject[found.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = Store.copy(found.get(i), true);
        }
        return objs;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (DynamicObject obj : load(entity, "", filters)) {
            byId.put(obj.getPkValue(), obj);
        }
        return byId;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Meta.type(entity));
    }

    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object obj : objs) {
            Store.resolveInPlace((DynamicObject) obj);
        }
    }
}
