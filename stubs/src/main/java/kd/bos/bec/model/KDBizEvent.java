// Stand-in for the platform API, not the real platform: a business event.
package kd.bos.bec.model;

public class KDBizEvent {

    private static long lastId;
    private final Long eventId = ++lastId;
    private final String variables;

    public KDBizEvent(String variables) {
        this.variables = variables;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getVariables() {
        return variables;
    }
}
