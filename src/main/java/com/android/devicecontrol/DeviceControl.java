package com.android.devicecontrol;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The application. Its instance is the Context that the repository, works, services and utils
 * reach through getInstance(). WorkManager takes its configuration from here and initializes on
 * the first WorkManager.getInstance(context).
 */
public class DeviceControl extends Application implements Configuration.Provider {
    private static DeviceControl mInstance;

    /**
     * Null until onCreate has run, so only code running after the application is created may use
     * it.
     */
    public static DeviceControl getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates the Application before any service, receiver or work of the process, so
        // they all find the instance set.
        mInstance = this;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
