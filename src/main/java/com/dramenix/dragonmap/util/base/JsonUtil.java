/*
 * Parses and writes JSON through a single Gson instance, which an enum holder creates once the
 * first time any method uses it.
 */
package com.dramenix.dragonmap.util.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GsonHolder.INSTANCE.gson.fromJson(json, clazz);
    }

    public static <T> T fromJsonType(String json, Type typeOfSrc) {
        return GsonHolder.INSTANCE.gson.fromJson(json, typeOfSrc);
    }

    public static String toJson(Object object) {
        return GsonHolder.INSTANCE.gson.toJson(object);
    }

    enum GsonHolder {
        INSTANCE;

        Gson gson = new Gson();
    }
}
