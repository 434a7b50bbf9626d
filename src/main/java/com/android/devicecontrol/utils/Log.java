package com.android.devicecontrol.utils;

/**
 * The app's log, written to the platform log.
 */
public class Log {
    /**
     * Pass-throughs to android.util.Log. Only v and d have a Throwable form.
     */
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    /**
     * There is no w level, and e takes no Throwable.
     */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
