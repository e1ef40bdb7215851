// Small working replacement for the outside helper kd.scm.common.util.DynamicObjectUtil, not the
// real one: rows keyed by a field, and the field list of an entity.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectUtil {

    public static Map<String, DynamicObject> colsToMap(DynamicObjectCollection rows, String field) {
        Map<String, DynamicObject> byField = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            byField.put(String.valueOf(row.getString(field)), row);
        }
        return byField;
    }

    public static String getSelectfields(String entity, boolean withEntries) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getKind() != DynamicProperty.Kind.ENTRY) {
                fields.add(property.getName());
            } else if (withEntries) {
                for (IDataEntityProperty rowField : property.getItemType().getProperties()) {
                    fields.add(property.getName() + "." + rowField.getName());
                }
            }
        }
        return String.join(",", fields);
    }
}
