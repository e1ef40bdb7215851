// Stand-in for the platform API, not the real platform: flat query rows over the
// in-memory store (references as ids; one row per entry row when an entry field is selected).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectType entityType = Meta.type(entity);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String[]> columns = new ArrayList<>();
        String entry = null;
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            String[] column = {fullPath(entityType, parts[0]), parts[parts.length - 1]};
            columns.add(column);
            rowType.addProperty(new DynamicProperty(column[1], DynamicProperty.Kind.ANY, null, null));
            DynamicProperty first = entityType.getProperty(column[0].split("\\.")[0]);
            if (first != null && first.getKind() == DynamicProperty.Kind.ENTRY) {
                entry = first.getName();
            }
        }
        List<DynamicObject> units = new ArrayList<>();
        for (DynamicObject record : Store.select(entity, null)) {
            for (DynamicObject unit : units(record, entry)) {
                if (Store.matches(unit, filters)) {
                    units.add(unit);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            // Sorts by the first named field only, comparing values as text, so 10 comes before 9;
            // the platform's query sorts in the database by each value's own type and takes
            // several fields.
            Comparator<DynamicObject> byField = Comparator.comparing(unit -> String.valueOf(unit.get(order[0])));
            units.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject unit : units) {
            DynamicObject row = new DynamicObject(rowType);
            for (String[] column : columns) {
                List<Object> found = new ArrayList<>(1);
                unit.walk(column[0].split("\\."), 0, found);
                Object value = found.isEmpty() ? null : found.get(0);
                row.set(column[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.select(entity, filters).isEmpty();
    }

    /** A bare entry field name reads as "entry.field", as the platform's query allows. */
    private static String fullPath(DynamicObjectType type, String path) {
        String first = path.split("\\.")[0];
        if (type.getProperty(first) == null && !first.endsWith("_id")) {
            for (Object p : type.getProperties()) {
                DynamicProperty entry = (DynamicProperty) p;
                if (entry.getKind() == DynamicProperty.Kind.ENTRY && entry.getItemType().getProperty(first) != null) {
                    return entry.getName() + "." + path;
                }
            }
        }
        return path;
    }

    /** The record once per row of the entry (or once with the entry empty), so entry paths see one row. */
    private static List<DynamicObject> units(DynamicObject record, String entry) {
        List<DynamicObject> units = new ArrayList<>();
        if (entry == null) {
            units.add(record);
            return units;
        }
        DynamicObjectCollection rows = record.getDynamicObjectCollection(entry);
        for (int i = 0; i < Math.max(1, rows.size()); i++) {
            DynamicObject unit = new DynamicObject(record.getDataEntityType());
            for (Object p : record.getDataEntityType().getProperties()) {
                String name = ((DynamicProperty) p).getName();
                unit.set(name, record.get(name));
            }
            DynamicObjectCollection one = new DynamicObjectCollection(rows.getDynamicObjectType());
            if (!rows.isEmpty()) {
                one.add(rows.get(i));
            }
            unit.set(entry, one);
            units.add(unit);
        }
        return units;
    }
}
