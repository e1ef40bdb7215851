// Stand-in for the platform API, not the real platform: a call back from the client.
package kd.bos.form.events;

public class ClientCallBackEvent {

    private final String name;

    public ClientCallBackEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
