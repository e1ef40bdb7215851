// Stand-in for the platform API, not the real platform: a tab container; selecting another
// tab tells its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void selectTab(String tabKey) {
        if (!tabKey.equals(currentTab)) {
            currentTab = tabKey;
            for (TabSelectListener listener : listeners) {
                listener.tabSelected(new TabSelectEvent());
            }
        }
    }
}
