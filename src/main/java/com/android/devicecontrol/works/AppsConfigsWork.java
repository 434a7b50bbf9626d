package com.android.devicecontrol.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.brimevia.services.newapiretrofit.models.Error;
import com.brimevia.services.utils.Log;

/**
 * Periodic worker (interval in hours, see HelpOperationsService) that fetches the apps
 * configurations; Repository caches them under PREF_APP_CONFIGURATIONS for
 * loadOfflineAppsConfigs.
 */
public class AppsConfigsWork extends Worker implements IRepositoryResponse {

    public static final String TAG = "AppsConfigsWork";

    public AppsConfigsWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "Requesting apps configurations...");
        // The answer arrives later in onSuccess; the next period runs whatever the result.
        Repository.getInstance().getAppsConfigurations(this);
        return Result.success();
    }

    @Override
    public void onSuccess(Object data) {
        // Only logs. The caching itself is done by Repository.
        Log.i(TAG, "Apps configurations stored: " + data);
    }

    @Override
    public void onError(Error error) {
        // A failure is only logged. The next period requests the configurations again.
        Log.e(TAG, "Apps configurations request failed: " + error);
    }
}
