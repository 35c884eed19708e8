/*
 * Schema error for a field index that has no definition.
 */
package schema;

/**
 * Thrown for an unknown field index.
 */
@SuppressWarnings("serial")
public final class UnknownFieldException extends SchemaException {

    public UnknownFieldException(String message) {

        super(message);
    }

    public UnknownFieldException(int index) {

        // Builds the message from the index; for example, index 3 gives "An unknown field for
        // index 3".
        this("An unknown field for index " + index);
    }
}
