// Stand-in for the platform API, not the real platform: a platform exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + errorCode.getMessage());
    }
}
