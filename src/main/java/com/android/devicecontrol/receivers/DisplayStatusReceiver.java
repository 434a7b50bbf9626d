/*
 * Watches screen on and screen off broadcasts, acts on the service for each, and then passes the
 * event on to registered listeners. Screen off cancels the sleep timer service and screen on asks
 * the callback to check the lock status, both before any listener runs. onReceive copies the
 * listener list under mLock, so the listener callbacks run without holding the lock. unregister
 * removes every listener before the parent unregisters the receiver.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.services.SleepTimerService;
import com.android.devicecontrol.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for listening to broadcasted intents that list device display status and link them to
 * {@link DeviceControlServiceCallback} in order to deliver notifications.
 *
 */

public class DisplayStatusReceiver extends BaseReceiver {

    private static final String TAG = "DisplayStatusReceiver";

    public interface Listener {
        void onDisplayOn();

        void onDisplayOff();
    }

    /**
     * Held while listeners are added or removed, and while onReceive copies the list.
     */
    private final Object mLock = new Object();
    /**
     * An ArrayList keeps duplicates, so a listener added twice is called twice per event, and one
     * removeListener call takes out only one of its entries.
     */
    private final List<Listener> mListeners = new ArrayList<>();

    private boolean mSendDisplayRealTimeStatus;

    /**
     * Simple Constructor.
     *
     * @param callback      handler to notify intents to the service
     * @param workerHandler handler to run receiver thread
     */
    public DisplayStatusReceiver(DeviceControlServiceCallback callback, Handler workerHandler) {
        super(callback, null, workerHandler,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_SCREEN_ON);

        // The resource is read only when there is a server connection, and otherwise the flag
        // keeps its default of false.
        if (mCallback.hasServerConnection()) {
            mSendDisplayRealTimeStatus = DeviceControl.getInstance().getResources().getBoolean(
                    R.bool.send_real_time_display_status);
            Log.d(TAG, (mSendDisplayRealTimeStatus ? "" : "NOT ") + "sending real time display analytics");
        }
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return mReceiver;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallback == null) {
                return;
            }

            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                Log.d(TAG, "[mDisplayStatusReceiver] Intent not valid");
                return;
            }

            // Any action other than SCREEN_ON counts as off, and the parent is given only the two
            // screen actions.
            boolean isDisplayOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
            Log.d(TAG, "[mDisplayStatusReceiver] Device has been turned "
                    + (isDisplayOn ? "ON" : "OFF"));

            if (!isDisplayOn) {
                SleepTimerService.cancel(DeviceControl.getInstance());
            } else {
                mCallback.checkLockStatus();
            }

            // Iterate over a copy taken under the lock, listeners may be added or removed meanwhile
            List<Listener> listeners;
            synchronized (mLock) {
                listeners = new ArrayList<>(mListeners);
            }
            for (Listener l : listeners) {
                if (isDisplayOn) {
                    l.onDisplayOn();
                } else {
                    l.onDisplayOff();
                }
            }
        }
    };

    @Override
    public void unregister() {
        // Iterate over a copy, removeListener modifies mListeners
        for (Listener l : new ArrayList<>(mListeners)) {
            removeListener(l);
        }
        super.unregister();
    }

    public void addListener(Listener listener) {
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }

}
