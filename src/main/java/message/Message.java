package message;

/**
 * A message that values are read from.
 */
public interface Message {
}
