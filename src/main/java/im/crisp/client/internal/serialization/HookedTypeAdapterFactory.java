package im.crisp.client.internal.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A {@link TypeAdapterFactory} that delegates to the next {@link TypeAdapter} for one type and hooks into
 * serialization and deserialization operations to allow object modifications.
 *
 * @param <C> A type to handle.
 * @hide
 */
public abstract class HookedTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<C> valueType;

    /**
     * getDelegateAdapter skips this factory, so the delegate cannot recurse back into the hook.
     */
    private TypeAdapter createAdapter(final Gson context, final TypeToken<C> paramTypeToken) {
        // Obtain the delegate adapter
        final TypeAdapter<C> delegate = context.getDelegateAdapter(this, paramTypeToken);
        final TypeAdapter<JsonElement> jsonElementAdapter = context.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {
            /**
             * @param out a Json writer.
             *
             * @param value the Java object to write.
             *
             * @throws IOException If any IO errors occurs.
             */
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                // Writing goes through a tree, so onSerialized can edit the element before it
                // reaches the stream.
                JsonElement element = delegate.toJsonTree(value);
                onSerialized(value, element);
                jsonElementAdapter.write(out, element);
            }

            /**
             * @param in the Json reader.
             *
             * @return the converted Java object.
             *
             * @throws IOException If any IO errors occurs.
             */
            @Override
            public C read(JsonReader in) throws IOException {
                // The raw element is kept so onDeserialized can read fields the delegate ignored.
                JsonElement derivedValue = jsonElementAdapter.read(in);
                C value = delegate.fromJsonTree(derivedValue);
                onDeserialized(derivedValue, value);
                return value;
            }
        };
    }

    /**
     * Base constructor.
     *
     * @param valueType The type handled by this factory.
     */
    public HookedTypeAdapterFactory(final Class<C> valueType) {
        this.valueType = valueType;
    }

    /**
     * Called after the delegate adapter has deserialized the value from the source element,
     * before the value is returned, so any modification made to the value instance is kept.
     *
     * @param source the source {@link JsonElement} that the value is deserialized from.
     *
     * @param value the deserialized object.
     */
    public abstract void onDeserialized(JsonElement source, C value);

    /**
     * Called after the delegate adapter has serialized the source object into {@code out},
     * before {@code out} is written, so any modification made to the {@code out} instance is kept.
     *
     * @param source the object to read information from.
     *
     * @param out the resulting Json element that the source object is serialized to.
     */
    public abstract void onSerialized(C source, JsonElement out);

    @Override
    public final <T> TypeAdapter create(Gson context, TypeToken<T> type) {
        // Matches only the exact raw type, so generic and subclass types fall through to other
        // factories when this returns null.
        return type.getRawType() == valueType ? createAdapter(context, (TypeToken<C>) type) : null;
    }
}
