// Stand-in for the platform API, not the real platform: calls the class that
// "service.<app>.<service>" registers, by method name and argument count.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.stub.Host;
import kd.bos.stub.Meta;

public class DispatchServiceHelper {

    /**
     * cloud is ignored and the call runs in-process on a new instance, where the platform
     * dispatches to the service remotely.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String className = Meta.get("service." + app + "." + service);
        if (className == null) {
            throw new IllegalStateException("No service " + app + "." + service);
        }
        Object target = Host.newInstances(java.util.Collections.singletonList(className)).get(0);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + method + " on " + className);
    }
}
