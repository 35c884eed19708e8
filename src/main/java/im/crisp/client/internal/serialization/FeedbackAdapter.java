/*
 * Maps the four FeedbackState constants to their JSON forms and back: three fixed strings, plus a
 * false boolean for IGNORE. Deserialization accepts only those exact forms. Anything else throws
 * JsonParseException, including true, unknown strings and non-primitive values.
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
 * Converts the feedback state to and from its JSON form, either a false boolean or a string.
 */
public final class FeedbackAdapter implements JsonSerializer<ChatMessageState.Interaction.FeedbackState>, JsonDeserializer<ChatMessageState.Interaction.FeedbackState> {
    private static final String DEFAULT_VALUE = "default";
    private static final String RATE_VALUE = "rate";
    /**
     * IGNORE is the only state written as a boolean rather than a string.
     */
    private static final boolean IGNORE_VALUE = false;
    private static final String SUBMITTED_VALUE = "submitted";

    @Override
    public JsonElement serialize(ChatMessageState.Interaction.FeedbackState src, Type typeOfSrc, JsonSerializationContext context) {

        switch (src) {
            case DEFAULT:
                return new JsonPrimitive(DEFAULT_VALUE);
            case RATE:
                return new JsonPrimitive(RATE_VALUE);
            case IGNORE:
                return new JsonPrimitive(IGNORE_VALUE);
            case SUBMITTED:
                return new JsonPrimitive(SUBMITTED_VALUE);
        }

        // A state without a case above is written as JSON null.
        return JsonNull.INSTANCE;
    }

    @Override
    public ChatMessageState.Interaction.FeedbackState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // getAsJsonPrimitive throws IllegalStateException for objects, arrays and JSON null,
            // and that exception is rethrown below as JsonParseException.
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                boolean feedbackValue = json.getAsBoolean();
                // A true value is not a feedback state, so it falls through to the final throw.
                if (!feedbackValue) {
                    return ChatMessageState.Interaction.FeedbackState.IGNORE;
                }
            } else if (jsonPrimitive.isString()) {
                String feedbackValue = json.getAsString();
                // Matching is case-sensitive, so "Rate" is rejected like any other unknown string.
                switch (feedbackValue) {
                    case DEFAULT_VALUE:
                        return ChatMessageState.Interaction.FeedbackState.DEFAULT;
                    case RATE_VALUE:
                        return ChatMessageState.Interaction.FeedbackState.RATE;
                    case SUBMITTED_VALUE:
                        return ChatMessageState.Interaction.FeedbackState.SUBMITTED;
                }
            }
        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        // The message reports json.getClass(), the element class such as JsonPrimitive, not the
        // offending value.
        throw new JsonParseException("feedback field: expected " + IGNORE_VALUE + " boolean or String, found " + json.getClass());
    }
}
