/*
 * Gson adapter that writes a PrayType as its constant name and reads it back by a case-insensitive
 * name search.
 */
package com.example.wdiget.widget;

import kotlin.text.StringsKt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

//按名称（忽略大小写）解析礼拜类型，空值或未知名称时默认为Fajr
public final class PrayTypeConvert implements JsonSerializer<PrayType>, JsonDeserializer<PrayType> {
    @Override
    public PrayType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        PrayType prayType;
        if (json == null || json.isJsonNull()) {
            return PrayType.Fajr;
        }
        PrayType[] values = PrayType.values();
        int length = values.length;
        int i = 0;
        // A linear scan over the constants; prayType is left null when none matches.
        while (true) {
            if (i >= length) {
                prayType = null;
                break;
            }
            prayType = values[i];
            // The match ignores case, so "ASR" and "asr" both give Asr.
            if (StringsKt.equals(prayType.name(), json.getAsString(), true)) {
                break;
            }
            i++;
        }
        return prayType == null ? PrayType.Fajr : prayType;
    }

    @Override
    public JsonElement serialize(PrayType src, Type typeOfSrc, JsonSerializationContext context) {
        String name;
        // A null value is written as JSON null; otherwise the exact constant name is written, such
        // as "Maghrib", which reads back to the same constant.
        return (src == null || (name = src.name()) == null) ? JsonNull.INSTANCE : new JsonPrimitive(name);
    }
}
