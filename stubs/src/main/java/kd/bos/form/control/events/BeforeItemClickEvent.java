// Stand-in for the platform API, not the real platform: before a toolbar item acts; cancel stops it.
package kd.bos.form.control.events;

public class BeforeItemClickEvent {

    private final String itemKey;
    private boolean cancel;

    public BeforeItemClickEvent(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
