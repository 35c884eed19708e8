package im.crisp.client.internal.error;

/**
 * Thrown (or logged) when the chat library is used before it is configured.
 */
public final class ConfigurationException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public ConfigurationException(String message) {
        super(message);
    }
}
