/*
 * Maps GameState to JSON and back: false means ALREADY_PLAYED_OR_DECLINED and the string "default"
 * means POSSIBLE. Unlike the feedback and identity adapters, a JSON null reads as a null state
 * instead of an error. Every other value throws JsonParseException.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.ChatMessageState;

import java.lang.reflect.Type;

/**
 * Converts the game state to and from its JSON form, either a false boolean, a string or null.
 */
public final class GameAdapter implements JsonSerializer<ChatMessageState.Interaction.GameState>, JsonDeserializer<ChatMessageState.Interaction.GameState> {
    private static final String DEFAULT_VALUE = "default";

    @Override
    public JsonElement serialize(ChatMessageState.Interaction.GameState src, Type typeOfSrc, JsonSerializationContext context) {

        switch (src) {
            case ALREADY_PLAYED_OR_DECLINED:
                return new JsonPrimitive(false);
            case POSSIBLE:
                return new JsonPrimitive(DEFAULT_VALUE);
        }

        // A state without a case in the switch is written as JSON null, which deserialize turns
        // back into null.
        return JsonNull.INSTANCE;
    }

    @Override
    public ChatMessageState.Interaction.GameState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Checked before getAsJsonPrimitive, which would otherwise throw IllegalStateException for
        // JSON null.
        if (json.isJsonNull()) {
            return null;
        }

        try {
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                boolean gamePossible = json.getAsBoolean();
                // Only false has a meaning here; true falls through to the final exception.
                if (!gamePossible) {
                    return ChatMessageState.Interaction.GameState.ALREADY_PLAYED_OR_DECLINED;
                }
            } else if (jsonPrimitive.isString()) {
                String gameStatus = json.getAsString();
                // Any string other than exactly "default" is rejected by the throw below.
                if (DEFAULT_VALUE.equals(gameStatus)) {
                    return ChatMessageState.Interaction.GameState.POSSIBLE;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        throw new JsonParseException("game field: expected " + false + " boolean, " + DEFAULT_VALUE + " String or null, found " + json.getClass());
    }
}
