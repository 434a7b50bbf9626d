package com.android.devicecontrol.addons;

import android.os.Handler;
import android.os.Looper;

import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;

/**
 * Base of the service's addons. An addon built on a thread with a Looper (the service's worker
 * thread) gets a handler on that thread, so the receivers it registers run there too.
 */
public abstract class Addon {

    protected DeviceControlServiceCallback mCallback;
    protected Handler mHandler;

    public Addon(DeviceControlServiceCallback callback) {
        mCallback = callback;
        Looper looper = Looper.myLooper();
        // Off a Looper thread the handler is null, so a receiver registered with it is delivered
        // on the main thread.
        mHandler = looper != null ? new Handler(looper) : null;
    }

    public abstract Addon init();

    public abstract void destroy();
}
