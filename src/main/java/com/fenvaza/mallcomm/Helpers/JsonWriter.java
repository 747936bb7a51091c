/*
 * Every put method goes through put, so a failing JSONObject.put is logged through
 * MallcommApplication and the caller carries on without the key.
 */
package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.MallcommApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into a JSONObject, logging instead of throwing. Colours are written as "#AARRGGBB",
 * which JsonUtils.optColour reads back.
 */
public class JsonWriter {
    public static void putBoolean(JSONObject root, String key, boolean value) {
        put(root, key, value);
    }

    public static void putString(JSONObject root, String key, String value) {
        put(root, key, value);
    }

    public static void putInt(JSONObject root, String key, int value) {
        put(root, key, value);
    }

    public static void putColour(JSONObject root, String key, int colour) {
        // %08X pads to eight hex digits and prints negative ints unsigned, so -16711936 becomes
        // "#FF00FF00".
        put(root, key, String.format("#%08X", colour));
    }

    private static void put(JSONObject root, String key, Object value) {
        try {
            root.put(key, value);
        } catch (JSONException e) {
            MallcommApplication.logException(e);
        }
    }
}
