/*
 * Holds a named event with an optional JSON object of data as an immutable value, serialized by
 * Gson under the keys name and data.
 */
package im.crisp.client.external.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * An event pushed to the Chat Session, with optional data.
 */
public final class SessionEvent {

    @SerializedName("name")
    private final String name;

    @SerializedName("data")
    private final JsonObject data;

    /**
     * Equivalent to passing null data.
     */
    public SessionEvent(@NonNull String name) {
        this(name, null);
    }

    public SessionEvent(@NonNull String name, @Nullable JsonObject data) {
        this.name = name;
        this.data = data;
    }

    @NonNull
    @Override
    public String toString() {
        // When data is null the data part is left out, so an event named x prints as {name: "x"}.
        return "{name: \"" + name + "\"" + (data != null ? ", data: " + data : "") + "}";
    }
}
