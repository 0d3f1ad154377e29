package com.melroria.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GSONUtils {

    /**
     * Parses json as the given type; a Class or a TypeToken's type both fit.
     */
    public static <T> T parseJson(Type type, String json) {
        return new Gson().fromJson(json, type);
    }
}
