// Stand-in for the platform API, not the real platform: JSON through fastjson; records
// are written as their values.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    private static Object plain(Object obj) {
        if (obj instanceof DynamicObject) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty property : ((DynamicObject) obj).getDataEntityType().getProperties()) {
                values.put(property.getName(), plain(((DynamicObject) obj).get(property.getName())));
            }
            return values;
        }
        if (obj instanceof Collection) {
            List<Object> items = new ArrayList<>();
            for (Object item : (Collection<?>) obj) {
                items.add(plain(item));
            }
            return items;
        }
        if (obj instanceof Map) {
            Map<Object, Object> entries = new LinkedHashMap<>();
            ((Map<?, ?>) obj).forEach((k, v) -> entries.put(k, plain(v)));
            return entries;
        }
        return obj;
    }
}
