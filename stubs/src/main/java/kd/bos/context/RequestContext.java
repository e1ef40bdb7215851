// Stand-in for the platform API, not the real platform: the current user (set by the driver).
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        DynamicObject user = Store.find("bos_user", currUserId);
        return user == null ? "" : user.getString("name");
    }
}
