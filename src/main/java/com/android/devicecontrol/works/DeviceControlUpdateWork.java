package com.android.devicecontrol.works;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.BuildConfig;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.brimevia.services.newapiretrofit.models.DeviceControlData;
import com.brimevia.services.newapiretrofit.models.Error;
import com.brimevia.services.utils.Log;

import java.util.concurrent.TimeUnit;

/**
 * Reports the installed device-control version and the ROM version to the backend
 * (devicecontrol/set and devicerom/set); a failed report is tried again an hour later.
 */
public class DeviceControlUpdateWork extends Worker implements IRepositoryResponse {

    public static final String TAG = "DeviceControlUpdateWork";
    /**
     * One hour, in the seconds that enqueueRequest takes: 60 * 60 = 3600.
     */
    private static final int RETRY_DELAY_SECS = 60 * 60;

    public DeviceControlUpdateWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Unique work under TAG with REPLACE; a delay of 0 runs it as soon as the network is
     * connected.
     */
    public static void enqueueRequest(int initialDelayInSecs) {
        // With REPLACE, a newer request takes the place of a pending one, so requests do not pile
        // up.
        WorkUtils.enqueueDelayedRequest(TAG, DeviceControlUpdateWork.class, initialDelayInSecs, TimeUnit.SECONDS);
    }

    @NonNull
    @Override
    public Result doWork() {
        DeviceControlData data = new DeviceControlData();
        data.setPackageName(getApplicationContext().getPackageName());
        data.setVersion(BuildConfig.VERSION_NAME);
        // ro.build.display.id, the same build number the status reports.
        data.setRomVersion(Build.DISPLAY);
        Log.i(TAG, "Reporting versions: " + data);
        Repository.getInstance().deviceControlUpdate(data, this);
        // Success is returned before the backend answers. A failed report is retried by
        // re-enqueueing in onError, not through Result.retry.
        return Result.success();
    }

    @Override
    public void onSuccess(Object response) {
        Log.i(TAG, "Versions reported.");
    }

    @Override
    public void onError(Error error) {
        Log.e(TAG, "Versions report failed: " + error + ", retrying in " + RETRY_DELAY_SECS + " s");
        // Uses the same unique name, so at most one retry waits at a time.
        enqueueRequest(RETRY_DELAY_SECS);
    }
}
