// Stand-in for the platform API, not the real platform: a business exception.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(new ErrorCode("bizerror", message));
    }
}
