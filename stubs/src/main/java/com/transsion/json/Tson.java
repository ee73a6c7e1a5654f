// Stand-in for the vendor's JSON mapper com.transsion.json.Tson (not served anywhere): hands on to Gson.
package com.transsion.json;

import com.google.gson.Gson;

public class Tson {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
