/*
 * Asks DeviceControlService to lock the device, always sending EXTRA_LOCK_UNLOCK as true. It
 * forwards the update_via_api input as EXTRA_SEND_LOCK_STATUS and lock_reason as
 * EXTRA_LOCK_REASON. When the service is not running, it is started with the LOCK_UNLOCK_DEVICE
 * action. When it is running, a broadcast carrying the same action and extras is sent instead.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.utils.Utils;

public class LockDeviceWork extends Worker {

    public static final String TAG = "LockDeviceWork";

    private Data parametersData;

    public LockDeviceWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

        // The input data is captured at construction and read in doWork.
        parametersData = workerParams.getInputData();
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean isFromUpdate = false;
        // lockReason stays 0 when there is no input data, but becomes -1 when the data exists
        // without a lock_reason key.
        int lockReason = 0;
        if (parametersData != null) {
            isFromUpdate = parametersData.getBoolean("update_via_api", false);
            lockReason = parametersData.getInt("lock_reason", -1);
        }

        Log.i(TAG, "Locking device, update via api: " + isFromUpdate);

        // Both branches set the same three extras, so the service gets the same request either
        // way.
        if (!Utils.checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class)) {

            Intent i = new Intent(DeviceControl.getInstance(), DeviceControlService.class);
            i.setAction("LOCK_UNLOCK_DEVICE");
            i.putExtra("EXTRA_LOCK_UNLOCK", true);
            i.putExtra("EXTRA_SEND_LOCK_STATUS", isFromUpdate);
            i.putExtra("EXTRA_LOCK_REASON", lockReason);
            DeviceControl.getInstance().startService(i);

        } else {
            Intent i = new Intent("LOCK_UNLOCK_DEVICE");
            // The constructor already sets this action, so calling setAction with the same value
            // leaves the intent unchanged.
            i.setAction("LOCK_UNLOCK_DEVICE");
            i.putExtra("EXTRA_LOCK_UNLOCK", true);
            i.putExtra("EXTRA_SEND_LOCK_STATUS", isFromUpdate);
            i.putExtra("EXTRA_LOCK_REASON", lockReason);
            Utils.sendBroadCast(DeviceControl.getInstance(), i);
        }

        return Result.success();
    }
}
