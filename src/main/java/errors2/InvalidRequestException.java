/*
 * Service error with code 1002 whose message describes the rejected request.
 */
package errors2;

public class InvalidRequestException extends ServiceException {

    private static final long serialVersionUID = -9016496369828887591L;

    public InvalidRequestException(String message) {

        super(1002, message);
    }
}
