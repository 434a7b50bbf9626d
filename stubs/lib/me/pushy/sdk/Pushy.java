// Stand-in for me.pushy.sdk.Pushy (Pushy SDK, not served by any registry we can reach). No push
// service is contacted: register makes a device token and auth key once and keeps them in the
// app's SharedPreferences until unregister; listen only reports that there is no push connection.
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

import me.pushy.sdk.model.PushyDeviceCredentials;
import me.pushy.sdk.util.exceptions.PushyException;

public class Pushy {

    private static final String TAG = "Pushy";
    private static final String PREFS = "pushy_standin";
    private static final String KEY_TOKEN = "pushyToken";
    private static final String KEY_AUTH = "pushyTokenAuth";

    private Pushy() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored credentials; the token is null when the device is not registered. */
    public static PushyDeviceCredentials getDeviceCredentials(Context context) {
        SharedPreferences prefs = prefs(context);
        return new PushyDeviceCredentials(prefs.getString(KEY_TOKEN, null));
    }

    public static boolean isRegistered(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getString(KEY_TOKEN, null) != null && prefs.getString(KEY_AUTH, null) != null;
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_AUTH).apply();
    }

    /** Returns the device token, making and storing new credentials when there are none. */
    public static synchronized String register(Context context) throws PushyException {
        if (isRegistered(context)) {
            return prefs(context).getString(KEY_TOKEN, null);
        }
        // The credentials are made locally with no network call, unlike the Pushy SDK, which
        // registers the device with the Pushy service.
        String token = randomHex(11);
        String authKey = randomHex(32);
        if (!prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_AUTH, authKey).commit()) {
            throw new PushyException("Could not store the device credentials");
        }
        return token;
    }

    public static void listen(Context context) {
        if (!isRegistered(context)) {
            Log.w(TAG, "listen called before register");
            return;
        }
        Log.i(TAG, "Stand-in: no push connection is opened for token " + prefs(context).getString(KEY_TOKEN, null));
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
