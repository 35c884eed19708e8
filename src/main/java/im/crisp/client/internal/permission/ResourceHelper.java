package im.crisp.client.internal.permission;

import android.content.Context;

/**
 * Looks resources up by name in the app's package (0 when there is none).
 */
public final class ResourceHelper {

    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Searches the raw type only, so a string resource of the same name gives 0.
     */
    public static int getRawResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
