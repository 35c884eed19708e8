/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package im.crisp.client.internal.z;

public abstract class v_2 {
}
