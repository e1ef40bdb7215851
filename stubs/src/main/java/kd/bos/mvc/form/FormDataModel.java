// Stand-in for the platform API, not the real platform: the data of an open form. Setting a
// value outside beginInit/endInit tells the plug-ins (propertyChanged); an id given to a
// reference field loads its record.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.stub.Store;

public class FormDataModel implements IDataModel {

    private final FormView view;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean init;

    public FormDataModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return getEntryEntity(entryOf(key)).get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        change(data, data.getDataEntityType(), key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(key));
        change(rows.get(row), rows.getDynamicObjectType(), key, value, row);
    }

    private void change(DynamicObject target, DynamicObjectType type, String key, Object value, int row) {
        IDataEntityProperty property = property(type, key);
        Object newValue = key.equals(property.getName()) ? recordOf(property, value) : value;
        target.set(key, newValue);
        if (!init) {
            PropertyChangedArgs args = new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(row)});
            view.fire(plugin -> plugin.propertyChanged(args));
        }
    }

    /** An id given to a reference field becomes its record. */
    public Object recordOf(IDataEntityProperty property, Object value) {
        DynamicProperty field = (DynamicProperty) property;
        if (field.getKind() != DynamicProperty.Kind.REF || value == null || value instanceof DynamicObject) {
            return value;
        }
        long id = DynamicObject.toLong(value);
        return id == 0L ? null : Store.load(field.getRefEntity(), id);
    }

    /** The field, or the reference field that "x_id" names. */
    public IDataEntityProperty property(DynamicObjectType type, String key) {
        IDataEntityProperty property = type.getProperty(key);
        return property != null ? property : type.getProperty(key.substring(0, key.length() - 3));
    }

    /** The entry whose rows hold the field. */
    public String entryOf(String key) {
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            DynamicProperty entry = (DynamicProperty) p;
            if (entry.getKind() == DynamicProperty.Kind.ENTRY
                    && (entry.getItemType().getProperty(key) != null || key.endsWith("_id") && property(entry.getItemType(), key) != null)) {
                return entry.getName();
            }
        }
        throw new IllegalArgumentException("No entry field " + key + " on " + data.getDataEntityType().getName());
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }
}
