// Stand-in for the platform API, not the real platform: the editor of a reference field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    private final DynamicProperty property;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, DynamicProperty property) {
        super(key);
        this.property = property;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    /**
     * Never fired here; the platform calls these before the F7 list opens.
     */
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getListeners() {
        return listeners;
    }
}
