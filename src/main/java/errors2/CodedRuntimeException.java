/*
 * Unchecked exception that carries an integer code, readable from the public field or from
 * getCode.
 */
package errors2;

public class CodedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 7906596804233893092L;

    public final int code;

    public CodedRuntimeException(int code) {

        this.code = code;
    }

    /**
     * With no code given, the code is 0.
     */
    public CodedRuntimeException() {

        this.code = 0;
    }

    public int getCode() {

        return code;
    }
}
