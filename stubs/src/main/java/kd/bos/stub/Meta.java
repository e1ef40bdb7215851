// Stand-in for the platform's metadata service, not the real platform: reads every
// kd-metadata.properties on the class path and merges them (a key in two files joins its lists).
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public final class Meta {

    private static Map<String, String> entries;
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Meta() {
    }

    private static synchronized Map<String, String> entries() {
        if (entries == null) {
            entries = new HashMap<>();
            try {
                Enumeration<URL> files = Meta.class.getClassLoader().getResources("kd-metadata.properties");
                while (files.hasMoreElements()) {
                    Properties file = new Properties();
                    try (InputStream in = files.nextElement().openStream()) {
                        file.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                    for (String key : file.stringPropertyNames()) {
                        String value = file.getProperty(key).trim();
                        entries.merge(key, value, (a, b) -> a.isEmpty() ? b : b.isEmpty() ? a : a + "," + b);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return entries;
    }

    public static String get(String key) {
        return entries().get(key);
    }

    public static List<String> list(String key) {
        List<String> items = new ArrayList<>();
        String value = get(key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    /** The entity whose records a form or list shows (itself by default). */
    public static String entityOf(String formId) {
        String entity = get("form." + formId + ".entity");
        return entity == null || entity.isEmpty() ? formId : entity;
    }

    /** Every entity and form the metadata names. */
    public static Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        for (String key : entries().keySet()) {
            String[] parts = key.split("\\.");
            if ((parts[0].equals("entity") && parts.length == 2) || parts[0].equals("form")) {
                names.add(parts[1]);
            }
        }
        return names;
    }

    public static synchronized MainEntityType type(String name) {
        String entity = entityOf(name);
        String fields = get("entity." + entity);
        if (fields == null) {
            return null;
        }
        return TYPES.computeIfAbsent(entity, n -> {
            MainEntityType type = new MainEntityType(n);
            addFields(type, fields);
            String prefix = "entity." + n + ".";
            for (String key : entries().keySet()) {
                if (key.startsWith(prefix)) {
                    String entry = key.substring(prefix.length());
                    DynamicObjectType rowType = new DynamicObjectType(entry);
                    addFields(rowType, "seq:int," + get(key));
                    type.addProperty(DynamicProperty.entry(entry, rowType));
                }
            }
            return type;
        });
    }

    private static void addFields(DynamicObjectType type, String fields) {
        type.addProperty(DynamicProperty.parse("id:long"));
        for (String spec : fields.split(",")) {
            if (!spec.trim().isEmpty()) {
                type.addProperty(DynamicProperty.parse(spec.trim()));
            }
        }
    }
}
