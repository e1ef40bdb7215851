// Stand-in for the platform API, not the real platform: a call back from the client.
package kd.bos.form.events;

public class ClientCallBackEvent {
}
