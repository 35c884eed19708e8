package im.crisp.client.internal.util;

import com.google.gson.JsonObject;

public final class JsonUtils {

    public static boolean isEmpty(JsonObject object) {
        return object.isEmpty();
    }

    /**
     * Removes every key of the object itself (callers hold on to the same instance).
     */
    public static void clear(JsonObject object) {
        // asMap is a live view, so clearing it empties the object.
        object.asMap().clear();
    }
}
