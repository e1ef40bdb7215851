// Stand-in for the platform API, not the real platform: BotP conversion. A rule
// "botp.<id>=<source>,<target>,<target=source>..." maps fields ('text' is a constant); without a
// rule, same-named header fields and entry rows are copied. Targets get srcbillentity, srcbillid
// and srcbillentryid where their type has them, then are saved (auto-save) or cached.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class ConvertServiceHelper {

    private static final Set<String> SYSTEM_FIELDS = new HashSet<>(Arrays.asList("id", "seq", "number", "billno", "billstatus"));

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        List<String> rule = null;
        if (args.getRuleId() != null) {
            rule = Meta.list("botp." + args.getRuleId());
            if (rule.size() < 2) {
                result.setMessage("No conversion rule " + args.getRuleId());
                return result;
            }
            source = rule.get(0);
            target = rule.get(1);
        }
        Map<Long, List<ListSelectedRow>> bills = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            bills.computeIfAbsent(DynamicObject.toLong(row.getPrimaryKeyValue()), id -> new ArrayList<>()).add(row);
        }
        List<DynamicObject> targets = new ArrayList<>();
        List<String> pairs = rule == null ? null : rule.subList(2, rule.size());
        String sourceEntry = rule == null ? null : entryOf(Meta.type(source), pairs, 1);
        List<DynamicObject[]> units = new ArrayList<>();
        for (Map.Entry<Long, List<ListSelectedRow>> bill : bills.entrySet()) {
            DynamicObject stored = Store.find(source, bill.getKey());
            if (stored == null) {
                result.getBillReports().add(source + " " + bill.getKey() + " does not exist");
            } else if (rule == null) {
                targets.add(copyBill(stored, bill.getValue(), Meta.type(target)));
            } else if (sourceEntry == null) {
                units.add(new DynamicObject[] {stored, null});
            } else {
                for (DynamicObject row : rows(stored, sourceEntry, bill.getValue())) {
                    units.add(new DynamicObject[] {stored, row});
                }
            }
        }
        if (!units.isEmpty()) {
            mapUnits(units, pairs, sourceEntry, Meta.type(target), targets);
        }
        if (targets.isEmpty()) {
            result.setMessage("Nothing to push from " + source + " to " + target);
            return result;
        }
        for (DynamicObject obj : targets) {
            Store.assignIds(obj);
            if (args.isAutoSave()) {
                Store.save(obj);
                result.getTargetBillIds().add(obj.getPkValue());
            } else {
                result.cacheTarget(obj);
            }
        }
        result.setSuccess(true);
        result.setFinishedTime(new Date());
        return result;
    }

    /** The selected rows of the entry, or all of them when the bill was selected without rows. */
    private static List<DynamicObject> rows(DynamicObject bill, String entry, List<ListSelectedRow> selected) {
        Set<String> ids = new HashSet<>();
        for (ListSelectedRow row : selected) {
            if (row.getEntryPrimaryKeyValue() != null && (row.getEntryEntityKey() == null || entry.equals(row.getEntryEntityKey()))) {
                ids.add(String.valueOf(row.getEntryPrimaryKeyValue()));
            }
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
            if (ids.isEmpty() || ids.contains(String.valueOf(row.getPkValue()))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One target per unit, or one target with a row per unit when the rule writes entry fields. */
    private static void mapUnits(List<DynamicObject[]> units, List<String> pairs, String sourceEntry, DynamicObjectType targetType,
            List<DynamicObject> targets) {
        String targetEntry = entryOf(targetType, pairs, 0);
        DynamicObject one = targetEntry == null ? null : new DynamicObject(targetType);
        for (DynamicObject[] unit : units) {
            DynamicObject header = one == null ? new DynamicObject(targetType) : one;
            DynamicObject row = one == null ? null : one.getDynamicObjectCollection(targetEntry).addNew();
            for (String pair : pairs) {
                String[] parts = pair.split("=", 2);
                String expr = parts[1];
                Object value = expr.startsWith("'") ? expr.substring(1, expr.length() - 1)
                        : sourceEntry != null && expr.startsWith(sourceEntry + ".") ? unit[1].get(expr.substring(sourceEntry.length() + 1)) : unit[0].get(expr);
                if (row != null && parts[0].startsWith(targetEntry + ".")) {
                    write(row, parts[0].substring(targetEntry.length() + 1), value);
                } else if (row == null || unit == units.get(0)) {
                    write(header, parts[0], value);
                }
            }
            origin(row == null ? header : row, unit[0], unit[1]);
            if (one == null) {
                targets.add(header);
            }
        }
        if (one != null) {
            origin(one, units.get(0)[0], null);
            targets.add(one);
        }
    }

    private static DynamicObject copyBill(DynamicObject bill, List<ListSelectedRow> selected, DynamicObjectType targetType) {
        DynamicObject target = new DynamicObject(targetType);
        for (IDataEntityProperty p : targetType.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            DynamicProperty sourceProperty = bill.getDataEntityType().getProperty(property.getName());
            if (sourceProperty == null || SYSTEM_FIELDS.contains(property.getName()) || property.getKind() == DynamicProperty.Kind.MULTI) {
                continue;
            }
            if (property.getKind() != DynamicProperty.Kind.ENTRY) {
                write(target, property.getName(), bill.get(property.getName()));
                continue;
            }
            for (DynamicObject sourceRow : rows(bill, property.getName(), selected)) {
                DynamicObject row = target.getDynamicObjectCollection(property.getName()).addNew();
                for (IDataEntityProperty field : property.getItemType().getProperties()) {
                    if (!SYSTEM_FIELDS.contains(field.getName()) && sourceProperty.getItemType().getProperty(field.getName()) != null) {
                        write(row, field.getName(), sourceRow.get(field.getName()));
                    }
                }
                origin(row, bill, sourceRow);
            }
        }
        origin(target, bill, null);
        return target;
    }

    private static String entryOf(DynamicObjectType type, List<String> pairs, int side) {
        for (String pair : pairs) {
            String[] path = pair.split("=", 2)[side].split("\\.");
            DynamicProperty property = type.getProperty(path[0]);
            if (path.length > 1 && property != null && property.getKind() == DynamicProperty.Kind.ENTRY) {
                return path[0];
            }
        }
        return null;
    }

    private static void origin(DynamicObject obj, DynamicObject bill, DynamicObject row) {
        write(obj, "srcbillentity", bill.getDataEntityType().getName());
        write(obj, "srcbillid", bill.getPkValue());
        if (row != null) {
            write(obj, "srcbillentryid", row.getPkValue());
        }
    }

    private static void write(DynamicObject obj, String field, Object value) {
        DynamicProperty property = obj.getDataEntityType().getProperty(field);
        if (property != null && !property.isCollection()) {
            obj.set(field, property.convert(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        }
    }
}
