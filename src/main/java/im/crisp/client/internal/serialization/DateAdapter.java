/*
 * Stores Date values as epoch milliseconds in a JSON number and reads them back the same way.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // A value of 1500 becomes a Date 1.5 seconds after the epoch. A ClassCastException is
            // rethrown as JsonParseException, so the message adapters' catch blocks log it.
            return new Date(json.getAsLong());
        } catch (ClassCastException e) {
            throw new JsonParseException(e);
        }
    }
}
