package com.android.devicecontrol.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.devicecontrol.DeviceControl;

/**
 * The app's own settings store: the default shared preferences of the application.
 */
public class Preferences {

    private static SharedPreferences getPreferences() {
        // Looked up on every call. SharedPreferences keeps the loaded file in memory after the
        // first load.
        return PreferenceManager.getDefaultSharedPreferences(DeviceControl.getInstance());
    }

    public static boolean getBooleanPreference(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void saveBooleanPreference(String key, boolean value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntPreference(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void saveIntPreference(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLongPreference(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void saveLongPreference(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
