/*
 * Requests Android runtime permissions for fragments and reports, through a callback, whether each
 * requested permission is granted. A fragment must first call registerFragment, which registers an
 * activity result launcher on it. requestPermissions then finds that entry, and it does nothing
 * for a fragment that was never registered. If every permission is already granted, the callback
 * runs at once. Otherwise the system dialog is launched, or, when Android asks for a rationale, a
 * custom dialog is shown or the current results are reported. Each entry holds the pending
 * permissions and callback, and both are cleared after every delivered result.
 */
package im.crisp.client.internal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.ArrayMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PermissionManager {

    /**
     * Receives a map from each requested permission to whether it is currently granted.
     */
    public interface PermissionCallback {
        void onPermissionResult(Map<String, Boolean> results);
    }

    /**
     * Sets what the positive button of the rationale dialog does: open this app's system settings
     * page, or show the system permission dialog again.
     */
    public enum RationaleAction {
        START_SETTINGS,
        LAUNCH_PERMISSION
    }

    /**
     * Per-fragment state: the launcher registered on the fragment, plus the permissions and
     * callback of the request that is currently pending, if any.
     */
    public static final class PermissionRequest {

        /**
         * The fragment is held weakly. Once it is collected, get() returns null and this entry no
         * longer matches in findRequest or unregister.
         */
        private final WeakReference<Fragment> fragment;
        private final ActivityResultLauncher launcher;
        /**
         * Because the callback is held weakly, a callback that nothing else references can be
         * collected before the answer arrives. That answer is then dropped.
         */
        private WeakReference<PermissionCallback> callback;
        private String[] permissions;

        private PermissionRequest(@NonNull Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
            // AndroidX throws if a result launcher is registered after the fragment has started.
            // registerFragment must therefore run early in the fragment's lifecycle.
            launcher = fragment.registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onResult
            );
        }

        @Nullable
        private Fragment getFragment() {
            return fragment.get();
        }

        @NonNull
        private ActivityResultLauncher getLauncher() {
            return launcher;
        }

        @Nullable
        private PermissionCallback getCallback() {
            return callback != null ? callback.get() : null;
        }

        @Nullable
        private String[] getPermissions() {
            return permissions;
        }

        private void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        private void setCallback(@Nullable PermissionCallback callback) {
            this.callback = new WeakReference<>(callback);
        }

        /**
         * Delivers the results if the callback is still reachable, then clears the pending state.
         * A later notifyPermissionResults then does nothing until a new request is made.
         */
        private void onResult(Map<String, Boolean> results) {
            PermissionCallback callback = getCallback();
            if (callback != null) callback.onPermissionResult(results);
            setPermissions(null);
            setCallback(null);
        }

    }

    private static PermissionManager instance;

    public static @NonNull PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * The synchronized list guards single calls only. Iterating still needs an explicit lock on
     * the list, which is why each loop below holds one.
     */
    private final List<PermissionRequest> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Reads the permissions requested in this app's own manifest. If the package lookup fails, the
     * result is false.
     */
    public boolean isPermissionDeclared(final @NonNull Context context, @NonNull String permission) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions, which
            // counts as none declared.
            List<String> permissions = pi.requestedPermissions != null ? Arrays.asList(pi.requestedPermissions) : Collections.emptyList();
            return permissions.contains(permission);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public void registerFragment(final @NonNull Fragment fragment) {
        // Any earlier entry for the same fragment is removed first. This keeps at most one entry
        // per fragment, so lookups find the newest launcher.
        unregister(fragment);
        synchronized (requests) {
            requests.add(new PermissionRequest(fragment));
        }
    }

    @Nullable
    private PermissionRequest findRequest(final @NonNull Fragment fragment) {
        PermissionRequest request = null;
        synchronized (requests) {
            Iterator<PermissionRequest> iterator = requests.iterator();
            // Stops at the first match. A collected fragment gives null, and fragment.equals(null)
            // is false, so that entry is skipped.
            while (request == null && iterator.hasNext()) {
                PermissionRequest candidate = iterator.next();
                Fragment result = candidate.getFragment();
                if (fragment.equals(result)) {
                    request = candidate;
                }
            }
        }
        return request;
    }

    /**
     * Recomputes the grant state of a still pending request, for example after the user comes back
     * from the settings page. Nothing happens when no permissions or callback are pending.
     */
    public void notifyPermissionResults(final @NonNull Fragment fragment) {
        PermissionRequest request = findRequest(fragment);
        if (request != null) {
            String[] permissions = request.getPermissions();
            PermissionCallback callback = request.getCallback();
            if (permissions != null && callback != null) {
                // requireActivity throws IllegalStateException when the fragment is not attached
                // to an activity.
                FragmentActivity activity = fragment.requireActivity();
                ArrayMap<String, Boolean> results = new ArrayMap<>(permissions.length);
                for (String permission : permissions) {
                    results.put(permission, isGranted(activity, permission));
                }
                request.onResult(results);
            }
        }
    }

    public void requestPermissions(@NonNull final Fragment fragment,
                                   @NonNull final String[] permissions,
                                   final @Nullable PermissionCallback callback) {
        // Delegates with no title or message. In the rationale case, this reports the current
        // results instead of showing a dialog.
        requestPermissions(fragment, permissions, null, null, 0, callback);
    }

    public void requestPermissions(@NonNull final Fragment fragment,
                                   @NonNull final String[] permissions,
                                   final @Nullable String title,
                                   final @Nullable String message,
                                   final @ColorInt int colorAccent,
                                   final @Nullable PermissionCallback callback) {
        requestPermissions(fragment, permissions, title, message, colorAccent, null, null, null, callback);
    }

    public void requestPermissions(@NonNull final Fragment fragment,
                                   @NonNull final String[] permissions,
                                   final @Nullable String title,
                                   final @Nullable String message,
                                   final @ColorInt int colorAccent,
                                   final @Nullable RationaleAction rationaleAction,
                                   final @Nullable PermissionCallback callback) {
        requestPermissions(fragment, permissions, title, message, colorAccent, null, null, rationaleAction, callback);
    }

    public void requestPermissions(@NonNull final Fragment fragment,
                                   @NonNull final String[] permissions,
                                   final @Nullable String title,
                                   final @Nullable String message,
                                   final @ColorInt int colorAccent,
                                   final @Nullable String positiveButton,
                                   final @Nullable String negativeButton,
                                   final @Nullable PermissionCallback callback) {
        requestPermissions(fragment, permissions, title, message, colorAccent, positiveButton, negativeButton, null, callback);
    }

    public void requestPermissions(@NonNull final Fragment fragment,
                                   @NonNull final String[] permissions,
                                   final @Nullable String title,
                                   final @Nullable String message,
                                   final @ColorInt int colorAccent,
                                   @Nullable String positiveButton,
                                   @Nullable String negativeButton,
                                   final @Nullable RationaleAction rationaleAction,
                                   final @Nullable PermissionCallback callback) {
        // For a fragment that was never registered, nothing happens and the callback is never
        // called.
        PermissionRequest request = findRequest(fragment);
        if (request != null) {
            // The pending state is stored before any UI appears, so onResult and
            // notifyPermissionResults can use it. A request that is still pending is overwritten.
            request.setPermissions(permissions);
            request.setCallback(callback);
            Activity activity = fragment.requireActivity();
            boolean anyDenied = false;
            ArrayMap<String, Boolean> results = new ArrayMap<>(permissions.length);
            for (String permission : permissions) {
                boolean granted = isGranted(activity, permission);
                results.put(permission, granted);
                if (!granted) anyDenied = true;
            }
            // Example: requesting CAMERA and RECORD_AUDIO with both already granted delivers
            // {CAMERA=true, RECORD_AUDIO=true} with no UI at all.
            if (!anyDenied) {
                request.onResult(results);
            } else {
                // The rationale flag comes from Android. It is false before the first request and
                // after the user chooses "don't ask again", so in those cases the system dialog is
                // launched directly.
                boolean showRationale = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationale = true;
                        break;
                    }
                }
                if (!showRationale) {
                    request.getLauncher().launch(permissions);
                } else {
                    // With neither a title nor a message, no rationale dialog is built. The partly
                    // denied results are reported as they are.
                    if (title == null && message == null) {
                        request.onResult(results);
                    } else {
                        // Button labels that are not given are taken from string resources, found
                        // by name through ResourceHelper.
                        if (positiveButton == null) {
                            int positiveButtonId = ResourceHelper.getResourceId(activity, "crisp_permission_button_settings");
                            positiveButton = activity.getString(positiveButtonId);
                        }
                        if (negativeButton == null) {
                            int negativeButtonId = ResourceHelper.getResourceId(activity, "crisp_permission_button_ignore");
                            negativeButton = activity.getString(negativeButtonId);
                        }
                        final String finalPositiveButton = positiveButton;
                        final String finalNegativeButton = negativeButton;
                        // When no action is given, the positive button opens the app's settings
                        // page.
                        final RationaleAction finalRationaleAction = rationaleAction != null ? rationaleAction : RationaleAction.START_SETTINGS;

                        // The dialog cannot be cancelled, so the user must press one of the two
                        // buttons. The settings action leaves the request pending, and its result
                        // then arrives only through notifyPermissionResults.
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(finalPositiveButton, (d, w) -> onRationaleAction(finalRationaleAction, activity, request, permissions, d, w))
                                .setNegativeButton(finalNegativeButton, (d, w) -> onIgnoreClicked(request, results, d, w))
                                .setCancelable(false)
                                .show();

                        // getButton returns the buttons only once show() has run, so styling has
                        // to come after it. The cast requires a theme whose dialog buttons are
                        // MaterialButton instances, or it throws ClassCastException.
                        MaterialButton positiveButtonView = (MaterialButton) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButtonView.setTextColor(colorAccent);
                        MaterialButtonHelper.applyColor(positiveButtonView, colorAccent);

                        MaterialButton negativeButtonView = (MaterialButton) dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButtonView.setTextColor(colorAccent);
                        MaterialButtonHelper.applyColor(negativeButtonView, colorAccent);
                    }
                }
            }
        }
    }

    /**
     * START_SETTINGS opens this package's details page and delivers nothing. Any other action
     * launches the system dialog again, and its answer arrives through the launcher's result
     * handler.
     */
    private static void onRationaleAction(RationaleAction rationaleAction, Activity activity, PermissionRequest request, @NonNull String[] permissions, DialogInterface dialog, int which) {
        if (rationaleAction == RationaleAction.START_SETTINGS) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        } else {
            request.getLauncher().launch(permissions);
        }
    }

    /**
     * Reports the results computed before the dialog was shown, with each denied permission mapped
     * to false.
     */
    private static void onIgnoreClicked(PermissionRequest request, ArrayMap<String, Boolean> results, DialogInterface dialog, int which) {
        request.onResult(results);
    }

    @SuppressWarnings("ConstantConditions")
    public boolean isGranted(final @NonNull Context context, final @NonNull String permission) {
        // True only when checkSelfPermission reports PERMISSION_GRANTED for this context.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Forgets the permissions and callbacks of the requests still waiting for an answer.
     */
    void clearPending() {
        // Registered entries are kept. A later launcher result still reaches onResult, but it
        // finds no callback and delivers nothing.
        synchronized (requests) {
            for (PermissionRequest request : requests) {
                request.setPermissions(null);
                request.setCallback(null);
            }
        }
    }

    /**
     * Removes only the first entry whose fragment equals the one given. registerFragment keeps at
     * most one entry per fragment.
     */
    public void unregister(final @NonNull Fragment fragment) {
        synchronized (requests) {
            boolean found = false;
            Iterator<PermissionRequest> iterator = requests.iterator();
            while (!found && iterator.hasNext()) {
                PermissionRequest candidate = iterator.next();
                Fragment result = candidate.getFragment();
                if (fragment.equals(result)) {
                    iterator.remove();
                    found = true;
                }
            }
        }
    }

}
