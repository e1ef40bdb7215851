// Stand-in for the platform API, not the real platform: a click on a link cell.
package kd.bos.form.events;

public class HyperLinkClickEvent {

    private final String fieldName;

    public HyperLinkClickEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
