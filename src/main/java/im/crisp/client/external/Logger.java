package im.crisp.client.external;

import androidx.annotation.NonNull;

/**
 * Receives the log messages of the chat library; add one with {@link Crisp#addLogger(Logger)}.
 */
public interface Logger {

    /**
     * Log levels, from the most verbose to the least.
     */
    enum Level {
        DEBUG,
        INFO,
        WARN,
        ERROR;

        /**
         * Returns true when this (configured) level lets a message of the given level through,
         * i.e. this level is at least as verbose as it: WARN lets WARN and ERROR through.
         */
        public boolean isAtLeast(@NonNull Level level) {
            // Relies on declaration order, so a new level must sit in its verbosity slot. INFO
            // (ordinal 1) passes WARN (2), but not DEBUG (0).
            return ordinal() <= level.ordinal();
        }
    }

    void log(@NonNull Level level, @NonNull String tag, @NonNull String message);

    void log(@NonNull String message, @NonNull Throwable error);
}
