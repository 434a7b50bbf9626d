package com.android.devicecontrol.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.utils.StatusUtils;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.utils.Log;

/**
 * Periodic worker (interval in minutes, see HelpOperationsService) that has GetStatusInfoService
 * collect the device status and send it to the backend.
 */
public class GetStatusInfoWork extends Worker {

    public static final String TAG = "GetStatusInfoWork";
    /**
     * Handed over through a static field, like StoreChannelsWork's input, so it is lost if the
     * process dies; the service then skips the speed test.
     */
    private static SpeedTest speedTestConfigs;

    public GetStatusInfoWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void addSpeedTestConfigs(SpeedTest speedTest) {
        // Read by the next doWork. A null value means no speed test.
        speedTestConfigs = speedTest;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "Requesting device status, speed test: " + speedTestConfigs);
        // Dropped while the service still runs a previous collection.
        StatusUtils.loadInfoStatus(speedTestConfigs, "ACTION_POOLING");
        // Returns success once the collection is handed over. Its outcome does not come back to
        // this worker.
        return Result.success();
    }
}
