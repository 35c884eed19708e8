/*
 * Checked exception that carries only an integer code, exposed both as a public field and through
 * its getter.
 */
package errors2;

public class CodedException extends Exception {

    private static final long serialVersionUID = 7330519489840500997L;

    public final int code;

    public CodedException(int code) {

        this.code = code;
    }

    public int getCode() {

        return code;
    }
}
