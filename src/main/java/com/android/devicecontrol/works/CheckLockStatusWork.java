/*
 * Asks DeviceControlService to handle CHANGE_LOCK_STATUS and always reports success. When the
 * service is not running, it is started with that action. When it is running, a broadcast with the
 * same action name is sent instead.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.utils.Utils;

public class CheckLockStatusWork extends Worker {

    public static final String TAG = "CheckLockStatusWork";

    public CheckLockStatusWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "Sending broadcast to check lock status...");

        // Both paths use the same action string, so the service receives the same request whether
        // it is started or reached by broadcast.
        if (!Utils.checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class)) {
            Log.i(TAG, "Service not running, staring...");

            Intent intent = new Intent(DeviceControl.getInstance(), DeviceControlService.class);
            intent.setAction("CHANGE_LOCK_STATUS");
            DeviceControl.getInstance().startService(intent);

        } else {
            Log.i(TAG, "Service running, sending broadcast...");

            Intent intent = new Intent("CHANGE_LOCK_STATUS");
            Utils.sendBroadCast(DeviceControl.getInstance(), intent);
        }

        return Result.success();
    }
}
