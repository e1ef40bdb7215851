// Stand-in for the platform API, not the real platform: whom to tell the answer to a question.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final Object listener;

    public ConfirmCallBackListener(String callBackId, Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }
}
