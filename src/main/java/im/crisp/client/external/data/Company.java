/*
 * Holds a user's company as an immutable value that Gson writes under the keys name, url and
 * description. toString prints the three fields in a JSON-like form, with null shown for a missing
 * url or description.
 */
package im.crisp.client.external.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * The company of the user of a Chat Session.
 */
public final class Company {

    @SerializedName("name")
    private final String name;

    @SerializedName("url")
    private final String url;

    @SerializedName("description")
    private final String description;

    public Company(@NonNull String name, @Nullable String url, @Nullable String description) {
        this.name = name;
        this.url = url;
        this.description = description;
    }

    @NonNull
    @Override
    public String toString() {
        return "{name: \"" + name + "\", url: \"" + url + "\", description: \"" + description + "\"}";
    }
}
