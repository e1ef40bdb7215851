// Stand-in for the platform API, not the real platform: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message);

    void error(String message, Throwable e);
}
