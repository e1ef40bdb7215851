// Stand-in for the platform API, not the real platform: actions sent to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String name, Object param);
}
