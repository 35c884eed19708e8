/*
 * Service error with code 1009 that also records the limit that was passed, as a final field.
 */
package errors2;

public class LimitExceededException extends ServiceException {

    private static final long serialVersionUID = 6908339749836826785L;

    public final int limit;

    public LimitExceededException(int limit) {

        super(1009);
        this.limit = limit;
    }

    public LimitExceededException(String message, int limit) {

        super(1009, message);
        this.limit = limit;
    }

    /**
     * With only a message, the stored limit is Integer.MAX_VALUE, so getLimit then returns
     * 2147483647.
     */
    public LimitExceededException(String message) {

        this(message, Integer.MAX_VALUE);
    }

    public int getLimit() {

        return limit;
    }
}
