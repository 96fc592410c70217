package com.ralroza.android.dkdq.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the app keeps lives in one preferences file, stored as text.
 */
public class SpUtils {

    private static final String NAME = "dkdq";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key is absent. */
    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** An empty JSONObject when the key is absent or not a JSON object. */
    public static JSONObject getJson(Context context, String key) {
        try {
            return new JSONObject(getStringOrDefault(context, key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void putJson(Context context, String key, JSONObject json) {
        putString(context, key, json.toString());
    }

    /** An empty JSONArray when the key is absent or not a JSON array. */
    public static JSONArray getJsonArray(Context context, String key) {
        try {
            return new JSONArray(getStringOrDefault(context, key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Lists are kept as their Gson JSON; Strings and JSONArrays as their text. */
    public static void put(Context context, String key, Object value) {
        putString(context, key, value instanceof List ? new Gson().toJson(value) : String.valueOf(value));
    }

    /** A list kept by put; empty when the key is absent. */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        List<T> list = new Gson().fromJson(getString(context, key),
                TypeToken.getParameterized(List.class, clazz).getType());
        return list == null ? new ArrayList<T>() : list;
    }
}
