package com.fenletix.core.util.gson;

import com.google.gson.Gson;

/**
 * One shared Gson for turning objects into JSON text and back.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
