package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;

/**
 * Base of the receivers the service registers at run time: the actions are registered with the
 * given broadcast permission (null for none) and delivered on the given handler's thread (null
 * for the main thread).
 */
public abstract class BaseReceiver {

    protected DeviceControlServiceCallback mCallback;
    private final String mPermission;
    private final Handler mWorkerHandler;
    private final String[] mActions;
    private boolean mRegistered;

    public BaseReceiver(DeviceControlServiceCallback callback, String permission, Handler workerHandler, String... actions) {
        mCallback = callback;
        mPermission = permission;
        mWorkerHandler = workerHandler;
        mActions = actions;
    }

    protected abstract BroadcastReceiver getBroadcastReceiver();

    /**
     * Returns this so a receiver can be built and registered in one expression.
     */
    public BaseReceiver register() {
        IntentFilter filter = new IntentFilter();
        for (String action : mActions) {
            filter.addAction(action);
        }
        // A non-null permission admits only senders holding it; a null handler delivers on the
        // main thread.
        DeviceControl.getInstance().registerReceiver(getBroadcastReceiver(), filter, mPermission, mWorkerHandler);
        mRegistered = true;
        return this;
    }

    /**
     * Does nothing unless register ran; getBroadcastReceiver must return the same instance it
     * returned at register for the unregistration to match.
     */
    public void unregister() {
        if (mRegistered) {
            DeviceControl.getInstance().unregisterReceiver(getBroadcastReceiver());
            mRegistered = false;
        }
    }
}
