package im.crisp.client.internal.permission;

public final class PermissionRequests {

    /**
     * Drops the permission requests still waiting for an answer.
     */
    public static void clearPending() {
        // Delegates to the shared PermissionManager instance.
        PermissionManager.getInstance().clearPending();
    }
}
