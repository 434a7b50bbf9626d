/*
 * Checks every 15 minutes whether the current time falls inside the window given by EXTRA_M_START
 * and EXTRA_M_END. Inside the window, it schedules the periodic AppsUpdateWork with EXTRA_INTERVAL
 * hours and the update-only flag, unless that work is already enqueued. Outside the window, it
 * cancels that work. Each run reschedules itself with the same input data, so the window and
 * interval stay the same across the chain.
 */
package com.android.devicecontrol.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MaintenanceWork extends Worker {
    public static final String TAG = "MWork";

    String startTime;
    String endTime;
    int interval;
    boolean isUpdateOnly;

    public MaintenanceWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        startTime = data.getString("EXTRA_M_START");
        endTime = data.getString("EXTRA_M_END");
        // With no EXTRA_INTERVAL, 0 is passed to AppsUpdateWork as its repeat interval in hours.
        interval = data.getInt("EXTRA_INTERVAL", 0);
        isUpdateOnly = data.getBoolean("EXTRA_IS_UPDATE_ONLY", false);

        Log.i(TAG, " doWork startTime: " + startTime + " endTime: " + endTime);

        if (Utils.isInTimeWindow(startTime, endTime)) {

            try {
                // This check matters because enqueuePeriodicRequest uses REPLACE: calling it every
                // 15 minutes would restart the update schedule each time.
                if (!WorkUtils.isEnqueued(AppsUpdateWork.TAG)) {
                    android.util.Log.i(TAG, "Enqueuing app updates request...");
                    AppsUpdateWork.enqueuePeriodicRequest(interval, isUpdateOnly);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            android.util.Log.i(TAG, "Canceling verification...");

            AppsUpdateWork.cancelRequest();
        }

        // Reuses the original input data unchanged, so the next run sees the same window, interval
        // and update-only flag.
        WorkUtils.enqueueDelayedRequestWithDataWithoutNetwork(TAG, data, 15, TimeUnit.MINUTES,
                MaintenanceWork.class);

        return Result.success();
    }


}
