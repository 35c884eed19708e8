/*
 * Stand-in for androidx.work's Constraints. Only NetworkType.NOT_REQUIRED exists here, which is
 * always met, so the WorkManager stand-in runs work without checking it.
 */
package androidx.work;

public final class Constraints {
    private Constraints() {
    }

    public static final class Builder {
        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
