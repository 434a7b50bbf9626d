// Stand-in for com.google.firebase.FirebaseApp (Firebase Core, not served by any registry we can
// reach): holds the default app's context for the other Firebase stand-ins. No Google services
// configuration is read.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app on the first call and returns it on every call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Created even without any options, where Firebase returns null instead.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /** The default app, or null before {@link #initializeApp(Context)}. */
    public static synchronized FirebaseApp getDefaultApp() {
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
