/*
 * Each reader checks for a null object before touching it and otherwise relies on the org.json opt
 * methods. optStringOrNull and optFirstString build on optString, while optBooleanObject and
 * optColour inspect the raw value themselves so they can accept more than one form.
 */
package com.fenvaza.mallcomm.Helpers;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers for JSON: a null object, a missing key or a value that does not convert gives
 * the fallback.
 */
public class JsonUtils {
    public static String optString(JSONObject json, String key, String fallback) {
        // The has and isNull checks make a JSON null give the fallback instead of its text; a
        // number or boolean comes back as its text.
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, fallback) : fallback;
    }

    public static String optStringOrNull(JSONObject json, String key) {
        return optString(json, key, null);
    }

    /**
     * The first of the keys that holds a value.
     */
    public static String optFirstString(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = optStringOrNull(json, key);
            // Keys are tried in the order given, and an empty string counts as a value, so it ends
            // the search.
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        return json != null ? json.optInt(key, fallback) : fallback;
    }

    public static long optLong(JSONObject json, String key) {
        // A missing or unconvertible value also gives zero, so a stored zero cannot be told apart
        // from an absent one.
        return json != null ? json.optLong(key, 0) : 0;
    }

    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        return json != null ? json.optBoolean(key, fallback) : fallback;
    }

    /**
     * Null when the key is missing or holds no boolean.
     */
    public static Boolean optBooleanObject(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Strings are matched ignoring case, so "TRUE" gives true because Boolean.valueOf ignores
        // case as well; a JSON null reads as "null" and gives null.
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.valueOf(String.valueOf(value));
        }
        return null;
    }

    /**
     * A colour as a "#RRGGBB"/"#AARRGGBB" string or as an int.
     */
    public static int optColour(JSONObject json, String key, int fallback) {
        if (json == null || !json.has(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            // A number is taken as packed ARGB: a long such as 4278255360 (0xFF00FF00) truncates
            // to the int -16711936, which is opaque green.
            return ((Number) value).intValue();
        }
        try {
            return Color.parseColor(String.valueOf(value));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json != null ? json.optJSONObject(key) : null;
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json != null ? json.optJSONArray(key) : null;
    }

    public static JSONObject optArrayObject(JSONArray array, int index) {
        return array != null ? array.optJSONObject(index) : null;
    }
}
