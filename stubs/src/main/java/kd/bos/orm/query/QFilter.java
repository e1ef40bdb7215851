// Stand-in for the platform API, not the real platform: a filter "property cp value" with and-ed
// parts. Values compare as text; a collection or array is a set; a path that reaches several
// values (entry rows) matches when any of them does.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public boolean match(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        record.walk(property.split("\\."), 0, found);
        Set<String> expected = texts(value);
        boolean any = false;
        for (Object item : found) {
            any |= expected.contains(text(item));
        }
        // Any operator other than !=, <> and not in tests text equality or membership, so >, < and
        // like match no ranges or patterns, unlike the platform's QFilter.
        boolean ok = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) ? !any : any;
        for (QFilter filter : ands) {
            ok &= filter.match(record);
        }
        return ok;
    }

    private static Set<String> texts(Object value) {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        Set<String> texts = new LinkedHashSet<>();
        for (Object item : items) {
            texts.add(text(item));
        }
        return texts;
    }

    private static String text(Object value) {
        String text = DynamicObject.toText(value);
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        String shown = value instanceof Collection || value instanceof Object[] ? "(" + String.join(",", texts(value)) + ")" : text(value);
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + shown);
        for (QFilter filter : ands) {
            sb.append(" AND ").append(filter);
        }
        return sb.toString();
    }
}
