/*
 * Unchecked exception that adds nothing beyond a serial version identifier.
 */
package errors2;

public class UnexpectedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -785314021592982715L;
}
