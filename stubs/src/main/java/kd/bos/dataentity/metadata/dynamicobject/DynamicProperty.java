// Stand-in for the platform API, not the real platform: one field, as kd-metadata.properties
// declares it (text, decimal, int, long, boolean, date, reference, multi-select, entry).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    public enum Kind { TEXT, DECIMAL, INT, LONG, BOOLEAN, DATE, REF, MULTI, ENTRY, ANY }

    private final String name;
    private final Kind kind;
    private final String refEntity;
    private final String defaultText;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, Kind kind, String refEntity, String defaultText) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.defaultText = defaultText;
    }

    /** Parses "name", "name:decimal", "name>entity", "name*entity", each with an optional "=default". */
    public static DynamicProperty parse(String spec) {
        String def = null;
        int eq = spec.indexOf('=');
        if (eq >= 0) {
            def = spec.substring(eq + 1);
            spec = spec.substring(0, eq);
        }
        int ref = spec.indexOf('>');
        if (ref > 0) {
            return new DynamicProperty(spec.substring(0, ref), Kind.REF, spec.substring(ref + 1), def);
        }
        int multi = spec.indexOf('*');
        if (multi > 0) {
            DynamicProperty p = new DynamicProperty(spec.substring(0, multi), Kind.MULTI, spec.substring(multi + 1), def);
            DynamicObjectType rowType = new DynamicObjectType(p.name);
            rowType.addProperty(new DynamicProperty("fbasedataid", Kind.REF, p.refEntity, null));
            p.itemType = rowType;
            return p;
        }
        int colon = spec.indexOf(':');
        if (colon > 0) {
            return new DynamicProperty(spec.substring(0, colon), Kind.valueOf(spec.substring(colon + 1).toUpperCase()), null, def);
        }
        return new DynamicProperty(spec, Kind.TEXT, null, def);
    }

    public static DynamicProperty entry(String name, DynamicObjectType rowType) {
        DynamicProperty p = new DynamicProperty(name, Kind.ENTRY, null, null);
        p.itemType = rowType;
        return p;
    }

    @Override
    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isCollection() {
        return kind == Kind.ENTRY || kind == Kind.MULTI;
    }

    public Object newDefault() {
        if (isCollection()) {
            return new DynamicObjectCollection(itemType);
        }
        return convert(defaultText);
    }

    /** Converts a value to what this field holds; a reference keeps a record or becomes a bare id. */
    public Object convert(Object value) {
        String text = value == null ? null : value.toString();
        boolean blank = text == null || text.isEmpty();
        switch (kind) {
            case TEXT:
                return text == null ? "" : text;
            case DECIMAL:
                return blank ? BigDecimal.ZERO : new BigDecimal(text);
            case INT:
                return blank ? 0 : Integer.valueOf(text);
            case LONG:
                return blank ? 0L : Long.valueOf(text);
            case BOOLEAN:
                return !blank && ("true".equals(text) || "1".equals(text));
            case DATE:
                if (value == null || value instanceof java.util.Date) {
                    return value;
                }
                try {
                    return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(text);
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(text, e);
                }
            case REF:
                if (value == null || value instanceof kd.bos.dataentity.entity.DynamicObject) {
                    return value;
                }
                long id = blank ? 0L : Long.parseLong(text);
                return id == 0L ? null : id;
            default:
                return value;
        }
    }
}
