package im.crisp.client.internal.model;

/**
 * A request to purge the current Chat Session (see CrispManager.purge).
 */
public final class PurgeRequest {
}
