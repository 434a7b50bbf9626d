/*
 * Maps four lock-related broadcast actions onto the two lockUnlockDevice calls of the service
 * callback. The explicit LOCK_DEVICE and UNLOCK_DEVICE actions both make the same call, with a
 * null first argument and two false flags, so the action name does not choose between lock and
 * unlock there. SendStatusReceiver makes this same call for CHANGE_LOCK_STATUS. LOCK_UNLOCK_AIDL
 * and LOCK_UNLOCK_DEVICE instead pass the wanted state, a force flag and a reason, all read from
 * extras.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.utils.Log;

/**
 * Class for listening to broadcasted intents that trigger Device Lock / Unlock intents and link
 * them to {@link DeviceControlServiceCallback} in order to deliver notifications.
 */

public class DeviceLockManagementReceiver extends BaseReceiver {

    private static final String TAG = "DeviceLockManagementReceiver";


    /**
     * Simple Constructor.
     *
     * @param receiver      callback to be notified of any intents received
     * @param workerHandler handler to use to process incoming intents
     */
    public DeviceLockManagementReceiver(DeviceControlServiceCallback receiver, Handler workerHandler) {
        super(receiver, null, workerHandler, "com.android.devicecontrol.action.LOCK_DEVICE",
                "LOCK_UNLOCK_DEVICE",
                "LOCK_UNLOCK_AIDL",
                "com.android.devicecontrol.action.UNLOCK_DEVICE");
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return mReceiver;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no callback there is nowhere to deliver the intent, so it is dropped before it
            // is even validated.
            if (mCallback == null) {
                return;
            }

            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                Log.v(TAG, "Invalid intent");
                return;
            }
            Log.i(TAG, "Received action: " + intent.getAction());
            if (intent.getAction().equals("com.android.devicecontrol.action.LOCK_DEVICE") || intent.getAction().equals("com.android.devicecontrol.action.UNLOCK_DEVICE")) {
                mCallback.lockUnlockDevice(null, false, false);
            } else if (intent.getAction().equals("LOCK_UNLOCK_AIDL") || intent.getAction().equals("LOCK_UNLOCK_DEVICE")) {
                // Absent extras give false for both flags and -1 for the reason, so an intent with
                // no extras still leads to a call.
                boolean lockUnlock = intent.getBooleanExtra("EXTRA_LOCK_UNLOCK", false);
                boolean isForce = intent.getBooleanExtra("EXTRA_SEND_LOCK_STATUS", false);
                Log.i(TAG, "lockUnlock= " + lockUnlock);
                mCallback.lockUnlockDevice(lockUnlock, isForce, intent.getIntExtra("EXTRA_LOCK_REASON", -1));
            }

        }
    };

}
