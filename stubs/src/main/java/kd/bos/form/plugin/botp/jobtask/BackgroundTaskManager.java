// Stand-in for the platform API, not the real platform: hands a push to a background job,
// recorded on the view.
package kd.bos.form.plugin.botp.jobtask;

import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class BackgroundTaskManager {

    private final IFormView view;

    private BackgroundTaskManager(IFormView view) {
        this.view = view;
    }

    public static BackgroundTaskManager newInstance(IFormView view) {
        return new BackgroundTaskManager(view);
    }

    public void dispatchBackgroundTask(PushArgs args) {
        view.getService(IClientViewProxy.class).addAction("dispatchBackgroundTask", args);
    }
}
