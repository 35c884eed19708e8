package im.crisp.client.internal.permission;

/**
 * Marker type that tells a synthetic constructor apart from the declared ones.
 */
public abstract class ConstructorMarker {
}
