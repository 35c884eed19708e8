package im.crisp.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.TextPayload;

import java.io.IOException;

/**
 * Handles a value declared as {@link ContentPayload}: it is written in the form of its own payload
 * class. Read alone, only a text (a JSON string) can be told apart; the other payloads are read
 * by their message's type (see AbstractMessageAdapter).
 */
public final class ContentPayloadAdapter implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Only the exact declared type is taken, so write() can look up the runtime class without
        // coming back here.
        if (type.getRawType() != ContentPayload.class) return null;
        return (TypeAdapter<T>) new TypeAdapter<ContentPayload>() {
            @Override
            public void write(JsonWriter out, ContentPayload value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    ((TypeAdapter<ContentPayload>) gson.getAdapter(value.getClass())).write(out, value);
                }
            }

            @Override
            public ContentPayload read(JsonReader in) throws IOException {
                // Read as a whole element so its kind can be checked before deciding.
                JsonElement element = gson.getAdapter(JsonElement.class).read(in);
                if (element.isJsonNull()) return null;
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    return new TextPayload(element.getAsString());
                }
                // An object or array has no type of its own here, so it fails rather than guess
                // one.
                throw new JsonParseException("content: the payload type comes from the message type, found " + element);
            }
        };
    }
}
