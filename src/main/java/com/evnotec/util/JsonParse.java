package com.evnotec.util;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON 与对象互转（Gson）
 */
public class JsonParse {
    private static final Gson GSON = new Gson();

    public static <T> T parseJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJsonArray(List<?> list) {
        return GSON.toJson(list);
    }
}
