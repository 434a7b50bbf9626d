/*
 * Translates two broadcast actions into calls on the service callback. SEND_DEVICE_STATUS_PERIODIC
 * sends the device status, marked as a reply to a socket command when a remote action id is
 * attached and as automatic polling otherwise. CHANGE_LOCK_STATUS makes the same lockUnlockDevice
 * call, with null and two false flags, that DeviceLockManagementReceiver makes for its explicit
 * lock and unlock actions.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.model.DeviceStatusRequestId;

public class SendStatusReceiver extends BaseReceiver {
    private static final String TAG = "SendStatusReceiver";
    private static final String SEND_DEVICE_STATUS_PERIODIC =
            "SEND_DEVICE_STATUS_PERIODIC";
    private static final String CHANGE_LOCK_STATUS =
            "CHANGE_LOCK_STATUS";

    private DeviceControlServiceCallback callback;

    public SendStatusReceiver(DeviceControlServiceCallback callback, Handler workerHandler) {
        super(callback, null, workerHandler, SEND_DEVICE_STATUS_PERIODIC, CHANGE_LOCK_STATUS);
        this.callback = callback;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(SEND_DEVICE_STATUS_PERIODIC)) {
                Log.i(TAG, "received action: " + intent.getAction());
                // The check tests whether the extra is present, not its value, so an intent
                // carrying REMOTE_ACTION_ID with a null value still takes the socket-command path.
                if (intent.hasExtra("REMOTE_ACTION_ID"))
                    callback.sendDeviceStatus(DeviceStatusRequestId.SOCKET_COMMAND_RECEIVED,
                            intent.getStringExtra("REMOTE_ACTION_ID"));
                else
                    callback.sendDeviceStatus(DeviceStatusRequestId.AUTOMATIC_POLLING);
            }else if(intent.getAction() != null && intent.getAction().equals(CHANGE_LOCK_STATUS)){
                Log.i(TAG, "received action: " + intent.getAction());
                callback.lockUnlockDevice(null, false, false);
            }
        }
    };
}
