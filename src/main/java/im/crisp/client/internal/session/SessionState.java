package im.crisp.client.internal.session;

/**
 * Whether the chat screen resumes the cached session.
 */
public final class SessionState {

    /**
     * Static, so a single value is shared by the whole process.
     */
    private static boolean resuming;

    public static void setResuming(boolean resuming) {
        SessionState.resuming = resuming;
    }
}
