/*
 * Checked base exception for service errors, each built with an integer code and optionally a
 * message or a cause. Subclasses pick the code when they call these constructors.
 */
package errors2;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 3731842424390998726L;

    public final int code;

    public ServiceException(int code) {

        this.code = code;
    }

    public ServiceException(int code, String message) {

        super(message);
        this.code = code;
    }

    public ServiceException(int code, Throwable cause) {

        super(cause);
        this.code = code;
    }

    public int getCode() {

        return code;
    }
}
