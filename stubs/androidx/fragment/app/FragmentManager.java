/*
 * Stand-in for androidx.fragment's FragmentManager (androidx is not served), handing on to the
 * platform's android.app.FragmentManager.
 */
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }
}
