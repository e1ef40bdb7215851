// Stand-in for the platform API, not the real platform: the business log.
package kd.bos.logging;

public class BizLog {

    private static final Log LOG = LogFactory.getLog(BizLog.class);

    public static void log(String message) {
        LOG.info(message);
    }
}
