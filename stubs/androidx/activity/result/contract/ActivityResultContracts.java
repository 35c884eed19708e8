/*
 * Stand-in for androidx.activity's ActivityResultContracts (androidx is not served): the
 * permissions contract that Fragment.registerForActivityResult takes. The answer is a map from
 * each permission to whether it was granted.
 */
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    /**
     * Empty here. In androidx it is a contract from String[] to Map<String, Boolean>.
     */
    public static final class RequestMultiplePermissions {
    }
}
