/*
 * Service error with code 1002, the same code as InvalidRequestException, built with or without a
 * message.
 */
package errors2;

public class MalformedRequestException extends ServiceException {

    private static final long serialVersionUID = -1426533877490484964L;

    public MalformedRequestException() {

        super(1002);
    }

    public MalformedRequestException(String message) {

        super(1002, message);
    }
}
