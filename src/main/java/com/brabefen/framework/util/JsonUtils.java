/*
 * Reads typed values from an org.json JSONObject with a fallback, wrapping the library's opt
 * methods so that a missing key returns the caller's default. The getX, optX and optValue methods
 * are aliases that delegate to the optXOr methods, so a change there affects every caller. Apart
 * from optJSONArray, every method dereferences the object and throws NullPointerException when it
 * is null.
 */
package com.brabefen.framework.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：JSONObject工具类
 *
 */
public class JsonUtils {

    public static String optStringOr(JSONObject object, String key, String defaultValue) {
        // JSON null, a missing key and blank text such as "  " all give the default, and a number
        // is returned as its text, so 5 becomes "5".
        if ( object.has(key) && !object.isNull(key) ) {
            String value = object.optString(key, defaultValue);
            if ( !StringUtils.isBlank(value) ) {
                return value;
            }
        }

        return defaultValue;
    }

    public static boolean optBooleanOr(JSONObject object, String key, boolean defaultValue) {
        // A key that is present but holds JSON null or a value that can't be coerced still gives
        // the default through optBoolean; the strings "true" and "false", in any case, coerce.
        return object.has(key) ? object.optBoolean(key, defaultValue) : defaultValue;
    }

    public static float optFloatOr(JSONObject object, String key, float defaultValue) {
        if ( object.has(key) && !object.isNull(key) ) {
            // Reading the value as text accepts both numbers and numeric strings; text such as
            // "abc" makes Float.parseFloat throw NumberFormatException to the caller.
            String value = object.optString(key, null);
            if ( !StringUtils.isBlank(value) ) {
                defaultValue = Float.parseFloat(value);
            }
        }

        return defaultValue;
    }

    public static int optIntOr(JSONObject object, String key, int defaultValue) {
        // optInt coerces numeric strings and truncates decimals, so "12" gives 12 and 3.7 gives 3,
        // while JSON null gives the default.
        return object.has(key) ? object.optInt(key, defaultValue) : defaultValue;
    }

    public static long optLongOr(JSONObject object, String key, long defaultValue) {
        return object.has(key) ? object.optLong(key, defaultValue) : defaultValue;
    }

    public static double optDoubleOr(JSONObject object, String key, double defaultValue) {
        return object.has(key) ? object.optDouble(key, defaultValue) : defaultValue;
    }

    public static Object optObjectOr(JSONObject object, String key, Object defaultValue) {
        // Unlike the others, a key holding JSON null returns JSONObject.NULL, not the default.
        return object.has(key) ? object.opt(key) : defaultValue;
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        return optStringOr(object, key, defaultValue);
    }

    public static String getString(JSONObject object, String key) {
        return optStringOr(object, key, null);
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        return optIntOr(object, key, defaultValue);
    }

    public static int getInt(JSONObject object, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return optIntOr(object, key, 0);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        return optBooleanOr(object, key, defaultValue);
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        return optStringOr(object, key, defaultValue);
    }

    public static int optInt(JSONObject object, String key, int defaultValue) {
        return optIntOr(object, key, defaultValue);
    }

    public static String optValue(JSONObject object, String key, String defaultValue) {
        return optStringOr(object, key, defaultValue);
    }

    public static int optValue(JSONObject object, String key, int defaultValue) {
        return optIntOr(object, key, defaultValue);
    }

    /**
     * Returns the default when the object is null, or the key is missing or holds no array.
     */
    public static JSONArray optJSONArray(JSONObject object, String key, JSONArray defaultValue) {
        JSONArray value = object == null ? null : object.optJSONArray(key);
        return value == null ? defaultValue : value;
    }

    public static JSONArray getJsonArray(JSONObject object, String key, JSONArray defaultValue) {
        return optJSONArray(object, key, defaultValue);
    }
}
