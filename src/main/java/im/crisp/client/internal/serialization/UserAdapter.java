/*
 * Builds a User from the three string keys of a JSON object through one helper, and writes the
 * same three keys back from the User's getters.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.User;

import java.lang.reflect.Type;

/**
 * Converts a {@link User} to and from its JSON form {user_id, nickname, avatar}.
 */
public final class UserAdapter implements JsonSerializer<User>, JsonDeserializer<User> {

    private static final String USER_ID = "user_id";
    private static final String NICKNAME = "nickname";
    private static final String AVATAR = "avatar";

    @Override
    public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Anything other than a JSON object makes getAsJsonObject throw, which fails the enclosing
        // parse.
        JsonObject object = json.getAsJsonObject();
        return new User(string(object, USER_ID), string(object, NICKNAME), string(object, AVATAR));
    }

    @Override
    public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // addProperty stores a null value as JSON null, which string() reads back as null.
        object.addProperty(USER_ID, src.getUserId());
        object.addProperty(NICKNAME, src.getNickname());
        object.addProperty(AVATAR, src.getAvatar());
        return object;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // An absent key and an explicit null both give null; a number comes back as text, e.g. 42
        // gives "42".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
