/*
 * Stand-in for androidx.fragment's FragmentTransaction (androidx is not served), handing on to the
 * platform's android.app.FragmentTransaction.
 */
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction runOnCommit(Runnable runnable) {
        transaction.runOnCommit(runnable);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
