/*
 * Converts between JSON and objects with one lazily created Gson shared by all four conversion
 * methods. It also writes JSON text to the Android log, pretty-printed when the text parses.
 */
package com.dorronex.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    static Gson gson;

    public static <T> T fromJsonElement(JsonElement json, Class<T> clazz) {
        if (gson == null)
            gson = new Gson();

        // A JSON null element gives null here without reaching Gson.
        if(json.isJsonNull())
            return null;
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (gson == null)
            gson = new Gson();
        // Null or empty text also gives null instead of being parsed.
        if (TextUtils.isEmpty(json))
            return null;

        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        if (gson == null)
            gson = new Gson();
        return gson.toJson(obj);
    }

    public static String toJsonMap(Map<String, ?> obj) {
        if (gson == null)
            gson = new Gson();
        return gson.toJson(obj);
    }

    static final String lineSeparator = System.getProperty("line.separator");

    // Logs the raw text and, when it parses as JSON, an indented copy, one line per log entry
    public static void logJson(String jsonMsg, String tag) {
        // Stays empty when the text starts with neither a brace nor a bracket or fails to parse,
        // so in that case only the tag and the raw text are logged.
        String message = "";
        try {
            if (jsonMsg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonMsg);
                message = jsonObject.toString(4);
            } else if (jsonMsg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonMsg);
                message = jsonArray.toString(4);
            }
        } catch (JSONException e) {
        }

        Log.i("Island", "════════════════════════════════════════════════════════════════════════════════════════");
        // The entry reads tag, then raw text, then the copy indented four spaces per level.
        // Splitting on line separators below logs each line as its own entry.
        message = " " + tag + lineSeparator + jsonMsg + lineSeparator + message;
        String[] lines = message.split(lineSeparator);
        for (String line : lines) {
            Log.i("Island", " " + line);
        }

    }
}
