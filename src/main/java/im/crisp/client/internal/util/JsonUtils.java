package im.crisp.client.internal.util;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class JsonUtils {

    public static boolean isEmpty(JsonObject object) {
        return object.size() == 0;
    }

    /**
     * Removes every key of the object itself (callers hold on to the same instance).
     */
    public static void clear(JsonObject object) {
        for (String key : new ArrayList<>(object.keySet())) {
            object.remove(key);
        }
    }
}
