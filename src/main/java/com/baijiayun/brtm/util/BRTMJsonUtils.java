/*
 * Holds one shared Gson, built with a deserializer for BRTMShortResult, and wraps conversions
 * between model objects, JSON trees and text. BRTMShortResult read through parseJsonObject or
 * parseString goes through LPShortResultTypeAdapter, which keeps the payload as an untyped
 * JsonElement for the caller to convert later.
 */
package com.baijiayun.brtm.util;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The SDK's one Gson, and the conversions between models, JSON trees and text.
 */
public class BRTMJsonUtils {
    public static final JsonParser jsonParser = new JsonParser();
    /**
     * The adapter is registered for the raw BRTMShortResult class, so it is used whenever that
     * class is requested.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(BRTMShortResult.class, new LPShortResultTypeAdapter()).create();

    public static <T> T parseJsonObject(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parseString(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static JsonObject toJsonObject(String json) {
        // Gson throws when the text is not a JSON object, for example a top-level array.
        return jsonParser.parse(json).getAsJsonObject();
    }

    public static JsonObject toJsonObject(Object object) {
        return gson.toJsonTree(object).getAsJsonObject();
    }

    public static JsonArray toJsonArray(List<?> list) {
        return gson.toJsonTree(list).getAsJsonArray();
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads {"code": n, "msg": "...", "data": ...} into a BRTMShortResult, keeping data as a tree.
     */
    public static class LPShortResultTypeAdapter implements JsonDeserializer<BRTMShortResult> {
        @Override
        public BRTMShortResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            BRTMShortResult<JsonElement> result = new BRTMShortResult<>();
            // A reply without "code" gets errNo -1.
            result.errNo = object.has("code") ? object.get("code").getAsInt() : -1;
            // Both a missing "msg" and an explicit JSON null leave message as Java null.
            result.message = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : null;
            // A missing "data" becomes JsonNull.INSTANCE, so data is never Java null after this
            // adapter runs.
            result.data = object.has("data") ? object.get("data") : JsonNull.INSTANCE;
            return result;
        }
    }
}
