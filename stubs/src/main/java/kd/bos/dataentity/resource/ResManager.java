// Stand-in for the platform API, not the real platform: returns the given text as it is.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String module, Object... args) {
        return text;
    }
}
