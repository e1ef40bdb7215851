// Stand-in for the platform's database, not the real platform: one in-memory store, entity name
// -> records by id. Stored records hold references as bare ids; loaded copies hold records again.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {

    /**
     * Unlike the platform's database, records live only in this static map in memory; reset or
     * restore replaces it, and nothing outlasts the process.
     */
    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();
    private static long lastId = 100000L;

    private Store() {
    }

    public static void reset() {
        tables = new HashMap<>();
        lastId = 100000L;
    }

    public static long newId() {
        return ++lastId;
    }

    static Map<Long, DynamicObject> table(String entity) {
        String name = Meta.entityOf(entity);
        Map<Long, DynamicObject> table = tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
        if ("bos_objecttype".equals(name) && table.isEmpty()) {
            for (String number : Meta.names()) {
                DynamicObject type = new DynamicObject(Meta.type(name));
                type.set("id", (long) table.size() + 1);
                type.set("number", number);
                table.put((long) table.size() + 1, type);
            }
        }
        return table;
    }

    /** The stored record itself (references as ids), or null. */
    public static DynamicObject find(String entity, long id) {
        return table(entity).get(id);
    }

    /** A copy of the stored record with its references loaded, or null. */
    public static DynamicObject load(String entity, long id) {
        DynamicObject stored = find(entity, id);
        return stored == null ? null : copy(stored, true);
    }

    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (matches(record, filters)) {
                // Unlike a database query, the result holds the stored records themselves, not
                // copies, so setting a field on one changes the store without any save.
                found.add(record);
            }
        }
        return found;
    }

    public static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Gives the record and its rows ids, an empty number or billno its code, and stores a copy. */
    public static void save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        assignIds(obj);
        for (String codeField : new String[] {"number", "billno"}) {
            if (obj.getDataEntityType().getProperty(codeField) != null && isEmpty(obj.getString(codeField))) {
                obj.set(codeField, entity + "-" + obj.getPkValue());
            }
        }
        table(entity).put(DynamicObject.toLong(obj.getPkValue()), copy(obj, false));
    }

    public static void assignIds(DynamicObject obj) {
        long id = DynamicObject.toLong(obj.getPkValue());
        if (id == 0L) {
            obj.set("id", newId());
        } else {
            lastId = Math.max(lastId, id);
        }
        for (Object p : obj.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getKind() == DynamicProperty.Kind.ENTRY) {
                int seq = 0;
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    row.set("seq", ++seq);
                    assignIds(row);
                }
            }
        }
    }

    public static void delete(String entity, long id) {
        table(entity).remove(id);
    }

    /** A deep copy; references become records (resolve) or bare ids. */
    public static DynamicObject copy(DynamicObject source, boolean resolve) {
        DynamicObjectType type = source.getDataEntityType();
        DynamicObject target = new DynamicObject(type);
        for (Object p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = source.get(property.getName());
            if (property.isCollection()) {
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, resolve));
                }
                value = rows;
            } else if (property.getKind() == DynamicProperty.Kind.REF) {
                value = resolve ? resolve(property, value) : property.convert(DynamicObject.toLong(value));
            }
            target.set(property.getName(), value);
        }
        return target;
    }

    private static Object resolve(DynamicProperty property, Object value) {
        if (value instanceof DynamicObject || value == null) {
            return value;
        }
        DynamicObject stored = find(property.getRefEntity(), DynamicObject.toLong(value));
        return stored == null ? value : copy(stored, false);
    }

    /** Loads, in place, the references that hold bare ids. */
    public static void resolveInPlace(DynamicObject obj) {
        for (Object p : obj.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isCollection()) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    resolveInPlace(row);
                }
            } else if (property.getKind() == DynamicProperty.Kind.REF) {
                obj.set(property.getName(), resolve(property, obj.get(property.getName())));
            }
        }
    }

    public static Object snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        for (Map.Entry<String, Map<Long, DynamicObject>> table : tables.entrySet()) {
            Map<Long, DynamicObject> rows = new LinkedHashMap<>();
            table.getValue().forEach((id, record) -> rows.put(id, copy(record, false)));
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, Map<Long, DynamicObject>>) snapshot;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
