// Stand-in for the platform API, not the real platform: a record, entry row or query row that
// holds its values by field name. A reference holds a record or a bare id; "x_id" reads and
// writes the id of reference x; a path "a.b.c" walks references (bare ids through the store)
// and the rows of entries.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Object p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            values.put(property.getName(), property.newDefault());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String key) {
        if (type.getProperty(key) != null) {
            return values.get(key);
        }
        DynamicProperty ref = refOfIdKey(key);
        if (ref != null) {
            return toLong(values.get(ref.getName()));
        }
        if (key.indexOf('.') > 0) {
            List<Object> found = new ArrayList<>(1);
            walk(key.split("\\."), 0, found);
            return found.isEmpty() ? null : found.get(0);
        }
        throw new IllegalArgumentException("No field " + key + " on " + type.getName());
    }

    public void set(String key, Object value) {
        if (type.getProperty(key) != null) {
            values.put(key, value);
            return;
        }
        DynamicProperty ref = refOfIdKey(key);
        if (ref == null) {
            throw new IllegalArgumentException("No field " + key + " on " + type.getName());
        }
        values.put(ref.getName(), ref.convert(toLong(value)));
    }

    /** Every value the path reaches; a reference at its end reads as its id (0 when empty). */
    public void walk(String[] path, int index, List<Object> out) {
        String key = path[index];
        boolean last = index == path.length - 1;
        DynamicProperty property = type.getProperty(key);
        if (property == null) {
            out.add(get(key));
            return;
        }
        Object value = values.get(key);
        if (property.isCollection() && !last) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                row.walk(path, index + 1, out);
            }
        } else if (property.getKind() == DynamicProperty.Kind.REF && (last || "id".equals(path[index + 1]) && index + 2 == path.length)) {
            out.add(toLong(value));
        } else if (last) {
            out.add(value);
        } else if (value instanceof DynamicObject) {
            ((DynamicObject) value).walk(path, index + 1, out);
        } else if (property.getKind() == DynamicProperty.Kind.REF && toLong(value) != 0L) {
            DynamicObject target = Store.find(property.getRefEntity(), toLong(value));
            if (target != null) {
                target.walk(path, index + 1, out);
            }
        }
    }

    public DynamicObject getDynamicObject(String key) {
        int dot = key.lastIndexOf('.');
        if (dot > 0) {
            DynamicObject owner = getDynamicObject(key.substring(0, dot));
            return owner == null ? null : owner.getDynamicObject(key.substring(dot + 1));
        }
        Object value = get(key);
        if (value instanceof DynamicObject || value == null) {
            return (DynamicObject) value;
        }
        long id = toLong(value);
        return id == 0L ? null : Store.load(type.getProperty(key).getRefEntity(), id);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public long getLong(String key) {
        return toLong(get(key));
    }

    public int getInt(String key) {
        return (int) toLong(get(key));
    }

    public String getString(String key) {
        return toText(get(key));
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = toText(value);
        return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = toText(value);
        return "true".equals(text) || "1".equals(text);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public ILocaleString getLocaleString(String key) {
        String text = getString(key);
        return text == null ? null : new LocaleString(text);
    }

    private DynamicProperty refOfIdKey(String key) {
        if (!key.endsWith("_id")) {
            return null;
        }
        DynamicProperty ref = type.getProperty(key.substring(0, key.length() - 3));
        return ref != null && ref.getKind() == DynamicProperty.Kind.REF ? ref : null;
    }

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = toText(value);
        return text == null || text.trim().isEmpty() ? 0L : Long.parseLong(text.trim());
    }

    public static String toText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return toText(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
