package errors2;

/**
 * Wraps a cause in an unchecked exception.
 */
public class WrappedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -6468967874576651628L;

    /**
     * Lets a checked cause pass where only unchecked exceptions may be thrown.
     */
    public WrappedRuntimeException(Throwable cause) {

        super(cause);
    }
}
