/*
 * Maps IdentityState to its JSON form and back: false for PROVIDED_OR_NOT_REQUIRED, and the
 * strings "default", "email" and "phone" for UNDECIDED, EMAIL and PHONE. Deserialization accepts
 * only these exact forms. True, other strings and non-primitive values, JSON null included, throw
 * JsonParseException.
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
 * Converts the identity state to and from its JSON form, either a false boolean or a string.
 */
public final class IdentityAdapter implements JsonSerializer<ChatMessageState.Interaction.IdentityState>, JsonDeserializer<ChatMessageState.Interaction.IdentityState> {
    /**
     * The string "default" is read as UNDECIDED.
     */
    private static final String DEFAULT_VALUE = "default";
    private static final String EMAIL_VALUE = "email";
    private static final String PHONE_VALUE = "phone";

    @Override
    public JsonElement serialize(ChatMessageState.Interaction.IdentityState src, Type typeOfSrc, JsonSerializationContext context) {

        switch (src) {
            case PROVIDED_OR_NOT_REQUIRED:
                return new JsonPrimitive(false);
            case UNDECIDED:
                return new JsonPrimitive(DEFAULT_VALUE);
            case EMAIL:
                return new JsonPrimitive(EMAIL_VALUE);
            case PHONE:
                return new JsonPrimitive(PHONE_VALUE);
        }

        // A state without a case above is written as JSON null, which deserialize then rejects
        // with JsonParseException.
        return JsonNull.INSTANCE;
    }

    @Override
    public ChatMessageState.Interaction.IdentityState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Objects, arrays and JSON null make this throw IllegalStateException, which is
            // rethrown below as JsonParseException.
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                boolean providedOrNotNeeded = json.getAsBoolean();
                // Only false is meaningful; true reaches the final throw.
                if (!providedOrNotNeeded) {
                    return ChatMessageState.Interaction.IdentityState.PROVIDED_OR_NOT_REQUIRED;
                }
            } else if (jsonPrimitive.isString()) {
                String identityStatus = json.getAsString();
                // Matching is case-sensitive, so "Email" is rejected.
                switch (identityStatus) {
                    case DEFAULT_VALUE:
                        return ChatMessageState.Interaction.IdentityState.UNDECIDED;
                    case EMAIL_VALUE:
                        return ChatMessageState.Interaction.IdentityState.EMAIL;
                    case PHONE_VALUE:
                        return ChatMessageState.Interaction.IdentityState.PHONE;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        // The message names the element class rather than the value that failed.
        throw new JsonParseException("identity field: expected " + false + " boolean or String, found " + json.getClass());
    }
}
