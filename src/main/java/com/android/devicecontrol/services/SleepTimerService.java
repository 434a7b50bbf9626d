package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.brimevia.services.utils.Log;

import java.util.concurrent.TimeUnit;

/**
 * Sleep timer: puts the box to sleep when the time given in EXTRA_SLEEP_TIME (minutes) has
 * passed. Stopping the service, as DisplayStatusReceiver does when the display turns off first,
 * drops the timer.
 */
public class SleepTimerService extends Service {
    private static final String TAG = "SleepTimerService";
    public static final String EXTRA_SLEEP_TIME = "EXTRA_SLEEP_TIME";
    /**
     * Main-looper handler. The pending sleep lives only as long as this instance, because
     * onDestroy removes it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mSleep = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Sleep timer expired, going to sleep...");
            // Hidden API, needs DEVICE_POWER.
            ((PowerManager) getSystemService(Context.POWER_SERVICE)).goToSleep(SystemClock.uptimeMillis());
            // The timer is used up, so the service ends. onDestroy then finds nothing left to
            // remove.
            stopSelf();
        }
    };

    /**
     * Stopping the service drops a pending sleep through onDestroy.
     */
    public static void cancel(Context context) {
        context.stopService(new Intent(context, SleepTimerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives 0, which puts the box to sleep on the next main-loop pass.
        long minutes = intent.getLongExtra(EXTRA_SLEEP_TIME, 0);
        Log.i(TAG, "Sleeping in " + minutes + " minutes");
        // A new start replaces the running timer.
        mHandler.removeCallbacks(mSleep);
        // For example, 15 minutes gives 900000 ms. The delay counts uptime, so time spent asleep
        // does not advance it.
        mHandler.postDelayed(mSleep, TimeUnit.MINUTES.toMillis(minutes));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Sleep timer cancelled");
        mHandler.removeCallbacks(mSleep);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
