/*
 * Stand-in for androidx.fragment's FragmentActivity (androidx is not served), on the platform's
 * Activity and its FragmentManager. Permission answers go on to its Fragment stand-ins.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call; androidx returns the same manager every time.
        return new FragmentManager(getFragmentManager());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (android.app.Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof Fragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
