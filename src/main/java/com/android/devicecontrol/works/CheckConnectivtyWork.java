/*
 * Starts MonitorConnectivityService when it is not already running, then schedules itself again 15
 * minutes later through WorkUtils without a network constraint, which forms a self-repeating
 * chain.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.services.MonitorConnectivityService;
import com.android.devicecontrol.utils.Utils;

import java.util.concurrent.TimeUnit;

public class CheckConnectivtyWork extends Worker {
    public static final String TAG = "CheckConnectivtyWork";

    public CheckConnectivtyWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

    }

    @Override
    public Result doWork() {
        if (!Utils.checkIsServiceRunning(DeviceControl.getInstance(), MonitorConnectivityService.class)) {
            Intent i = new Intent(DeviceControl.getInstance(), MonitorConnectivityService.class);
            DeviceControl.getInstance().startService(i);
        }


        // Rescheduling happens on every run, whether or not the service had to be started. The
        // chain continues only while each run reaches this line.
        WorkUtils.enqueueDelayedRequestWithoutNetwork(TAG, CheckConnectivtyWork.class,
                15, TimeUnit.MINUTES);

        return Result.success();
    }
}
