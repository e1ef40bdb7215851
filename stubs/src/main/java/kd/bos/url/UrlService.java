// Stand-in for the platform API, not the real platform: the domain address, a setting
// (system property kd.domain.contextUrl, default http://localhost:8080).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contextUrl", "http://localhost:8080");
    }
}
