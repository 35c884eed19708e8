/*
 * Wraps Gson's ordinary adapter for MessagePreview: writing goes straight to it, while reading
 * first buffers the whole JSON value as a tree and passes it on only when it is an object.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.preview.MessagePreview;

import java.io.IOException;

/**
 * Reads a {@link MessagePreview} from a JSON object; any other element (null, a string…) gives
 * no preview rather than failing the whole message.
 */
public final class MessagePreviewAdapter implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so the next factory is
        // tried.
        if (type.getRawType() != MessagePreview.class) return null;
        // getDelegateAdapter skips this factory; gson.getAdapter would return this wrapper again
        // and recurse.
        final TypeAdapter<MessagePreview> delegate = gson.getDelegateAdapter(this, TypeToken.get(MessagePreview.class));
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return (TypeAdapter<T>) new TypeAdapter<MessagePreview>() {
            @Override
            public void write(JsonWriter out, MessagePreview value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public MessagePreview read(JsonReader in) throws IOException {
                // Reading the full element consumes the value whatever its shape, so the stream
                // stays in step; e.g. "preview": "x" or null gives null.
                JsonElement element = elementAdapter.read(in);
                return element.isJsonObject() ? delegate.fromJsonTree(element) : null;
            }
        };
    }
}
