/* Stand-in for androidx.work's NetworkType (androidx.work is not served). */
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED
}
