/*
 * Unchecked base for schema errors; because it extends IllegalArgumentException, callers need not
 * declare it.
 */
package schema;

@SuppressWarnings("serial")
public abstract class SchemaException extends IllegalArgumentException {

    public SchemaException(String message) {

        super(message);
    }

    public SchemaException(String message, Throwable cause) {

        super(message, cause);
    }
}
