// Stand-in for the platform API, not the real platform: whom to tell when a child form closes.
package kd.bos.form;

public class CloseCallBack {

    public CloseCallBack(Object plugin, String actionId) {
    }
}
