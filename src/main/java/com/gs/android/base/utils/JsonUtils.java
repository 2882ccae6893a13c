package com.gs.android.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers on the shared Gson instance of JsonClient. A null or empty string parses to null.
 */
public class JsonUtils {

    private static Gson json() {
        return JsonClient.Companion.getInstance();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return json().fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return json().toJson(object);
    }

    /**
     * A JSON array of objects of the given class, as a mutable list.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        return json().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * A JSON object as a map; numbers become Double, arrays List and objects Map. Anything but an
     * object gives null.
     */
    public static Map<String, Object> jsonToMaps(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        return json().fromJson(element, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * A JSON object as a map of strings: a primitive gives its text (800011, not 800011.0), null
     * stays null, and an array or object gives its JSON text. Anything but an object gives null.
     */
    public static Map<String, String> jsonToStringMaps(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
