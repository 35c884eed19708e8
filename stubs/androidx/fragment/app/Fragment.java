/*
 * Stand-in for androidx.fragment's Fragment (androidx is not served), on the platform's
 * android.app.Fragment. A permission launcher asks through the host activity's requestPermissions;
 * FragmentActivity hands the answer to onRequestPermissionsResult, which calls the callback.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

public class Fragment extends android.app.Fragment {
    private static int nextRequestCode = 1;
    private final SparseArray<ActivityResultCallback<Map<String, Boolean>>> permissionCallbacks = new SparseArray<>();

    public final FragmentActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return (FragmentActivity) activity;
    }

    public final ActivityResultLauncher<String[]> registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions contract,
            ActivityResultCallback<Map<String, Boolean>> callback) {
        // Registers at any point, unlike androidx's Fragment, which throws IllegalStateException
        // when this is called after the fragment is created.
        final int requestCode = nextRequestCode++;
        permissionCallbacks.put(requestCode, callback);
        return new ActivityResultLauncher<String[]>() {
            @Override
            public void launch(String[] permissions) {
                requireActivity().requestPermissions(permissions, requestCode);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityResultCallback<Map<String, Boolean>> callback = permissionCallbacks.get(requestCode);
        if (callback == null) return;
        Map<String, Boolean> results = new ArrayMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.onActivityResult(results);
    }
}
