package com.engine.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON readers and small helpers. A key that is absent or JSON null gives the default (null when
 * none is given; false for a flag, since callers read flags as boolean); so does a value that is
 * not a number for the number readers, or not a boolean for the flag readers. getString gives any
 * other value as text.
 */
public class sUtil {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String def) {
        if (!json.has(key) || json.isNull(key)) return def;
        return json.optString(key);
    }

    public static Integer getInt(JSONObject json, String key) {
        return getInt(json, key, null);
    }

    public static Integer getInt(JSONObject json, String key, Integer def) {
        if (!json.has(key) || json.isNull(key)) return def;
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return def;
        }
    }

    /** The number in the string, or null when it is null or not a whole number. */
    public static Integer getInt(String value) {
        if (value == null) return null;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static Boolean getBoolean(JSONObject json, String key, Boolean def) {
        if (!json.has(key) || json.isNull(key)) return def;
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public static Double getDouble(JSONObject json, String key) {
        return getDouble(json, key, null);
    }

    public static Double getDouble(JSONObject json, String key, Double def) {
        if (!json.has(key) || json.isNull(key)) return def;
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return def;
        }
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    /** The value rounded to 2 decimals. */
    public static double getRound2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The array's items as strings. */
    public static List<String> jsonToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    /** Sleeps until the given System.currentTimeMillis() time; returns at once if it has passed. */
    public static void sleepTill(long time) {
        long wait = time - System.currentTimeMillis();
        if (wait <= 0) return;
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
