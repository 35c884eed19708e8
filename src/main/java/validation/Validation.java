package validation;

public final class Validation {

  private Validation() {}

  /** Returns the value, or throws IllegalArgumentException with the error when it is null or empty. */
  public static String requireNotEmpty(String value, String error) {
    // A blank string such as " " is not empty and passes.
    if (value == null || value.isEmpty()) {
      throw new IllegalArgumentException(error);
    }
    return value;
  }
}
