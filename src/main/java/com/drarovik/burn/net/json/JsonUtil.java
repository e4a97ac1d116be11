/*
 * Parses a JSON string into the given class with a new Gson.
 */
package com.drarovik.burn.net.json;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
