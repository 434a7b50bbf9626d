// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, not
// served by any registry we can reach). No push service is contacted: the registration token is
// made once per install and kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        // Never throws here, unlike Firebase, which throws IllegalStateException without a default
        // app; this stub fails getToken instead.
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Fails with IllegalStateException until FirebaseApp.initializeApp has been called. */
    public Task<String> getToken() {
        Task<String> task = new Task<>();
        FirebaseApp app = FirebaseApp.getDefaultApp();
        if (app == null) {
            task.setException(new IllegalStateException("Default FirebaseApp is not initialized in this process"));
            return task;
        }
        String token;
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    task.setException(new IllegalStateException("Could not store the registration token"));
                    return task;
                }
            }
        }
        task.setResult(token);
        return task;
    }
}
