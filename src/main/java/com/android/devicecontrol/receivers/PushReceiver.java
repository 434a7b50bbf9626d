package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.devicecontrol.model.RemotePushCommand;
import com.android.devicecontrol.services.DeviceControlService;

/**
 * Custom notification receiver to capture any incoming remote assistance commands that need to be
 * executed on the device and forward them to the service for further processing.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every received broadcast becomes a command. Missing int extras become -1, and missing
        // string extras become null.
        RemotePushCommand command = new RemotePushCommand();
        command.setDeviceId(intent.getStringExtra("device_id"));
        command.setActionType(intent.getIntExtra("remote_action_type", -1));
        command.setRemoteActionId(
                String.valueOf(intent.getIntExtra("remote_action", -1)));
        command.setRemoteSessionId(intent.getStringExtra("remote_session_id"));
        Log.i(TAG, "Received notification: " + command.toString());
        Intent work = DeviceControlService.newIntent(context);
        work.setAction("START_RA");
        // The command travels as an extra of the START_RA intent, and the service acts on it.
        work.putExtra("EXTRA_RECEIVED_NOTIFICATION", command);
        Log.i(TAG, command.toString());
        context.startService(work);
    }
}
