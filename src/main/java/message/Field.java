package message;

/**
 * A field that values are written into.
 */
public interface Field {
}
