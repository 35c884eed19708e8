/* Stand-in for androidx.work's ExistingPeriodicWorkPolicy: KEEP leaves scheduled work in place. */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP
}
