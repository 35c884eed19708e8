/*
 * Exception that carries an integer code next to a message that must not be empty.
 */
package errors;

import validation.Validation;

public class CodedException extends Exception {
  /**
   * Any int is accepted; no range is enforced.
   */
  public final int code;

  public CodedException(String message, int code) {
    // The check sits inside the super call, the only place it can run before construction.
    super(Validation.requireNotEmpty(message, "Provided message must not be empty."));
    this.code = code;
  }

  public CodedException(String message, int code, Throwable cause) {
    super(Validation.requireNotEmpty(message, "Provided message must not be empty."), cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
