// Stand-in for the platform API, not the real platform: values kept for one page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
