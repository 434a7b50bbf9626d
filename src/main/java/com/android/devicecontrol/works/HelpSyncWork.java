/*
 * Starts HelpOperationsService on every run, without checking whether it is already running, and
 * always reports success.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.services.HelpOperationsService;

public class HelpSyncWork extends Worker {

    public static final String TAG = "HelpSyncWork";

    public HelpSyncWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent i = new Intent(DeviceControl.getInstance(), HelpOperationsService.class);
        DeviceControl.getInstance().startService(i);

        return Result.success();
    }
}
