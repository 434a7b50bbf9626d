package com.brimevia.services.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Type;

/**
 * The library's settings store: plain values and objects kept as JSON.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "brimevia_services";

    private static SharedPreferences getPreferences(Context context) {
        // Every helper opens the same private file, so all keys share one namespace. Reading a key
        // as a type other than the one it was saved as throws ClassCastException.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveInPreferences(Context context, String key, Object value) {
        // Objects are stored as JSON strings. A null value removes the key, because putString with
        // null acts as remove.
        getPreferences(context).edit()
                .putString(key, value == null ? null : GsonInstance.getInstance().getGson().toJson(value))
                .apply();
    }

    public static <T> T getFromPreferences(Context context, String key, Class<T> type) {
        return getFromPreferences(context, key, (Type) type);
    }

    /**
     * This overload takes a Type so that generic types, such as a List of a model, decode with
     * their element type. The Class overload only forwards to it.
     */
    public static <T> T getFromPreferences(Context context, String key, Type type) {
        String json = getPreferences(context).getString(key, null);
        return json == null ? null : GsonInstance.getInstance().getGson().fromJson(json, type);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as false, 0 or null, so a key that is absent cannot be told from a stored
     * default.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }
}
