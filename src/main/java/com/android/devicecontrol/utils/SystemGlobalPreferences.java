package com.android.devicecontrol.utils;

import android.provider.Settings;

import com.android.devicecontrol.DeviceControl;

/**
 * Flags the app shares with the system through Settings.Global (needs WRITE_SECURE_SETTINGS).
 */
public class SystemGlobalPreferences {
    private static final String TAG = "SystemGlobalPreferences";
    /** 1 while key events are to be ignored, 0 otherwise. */
    public static final String DISABLE_KEY_EVENTS = "disable_key_events";

    public static void setDisableKeyEvents(boolean disable) {
        // A false result is only logged. The caller gets no sign that the write failed.
        boolean written = Settings.Global.putInt(DeviceControl.getInstance().getContentResolver(),
                DISABLE_KEY_EVENTS, disable ? 1 : 0);
        Log.i(TAG, "Disable key events: " + disable + " written: " + written);
    }
}
