/*
 * Fetches permissions from the repository and saves them in preferences under "permissions". On
 * error it saves null under that key and schedules another attempt one hour later through
 * WorkUtils. doWork returns success right after issuing the request, so any retry comes only from
 * the error callback.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.brimevia.services.newapiretrofit.models.Permissions;
import com.brimevia.services.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

public class GetPermissionsWork extends Worker {
    public static String TAG = "GetPermissionsWork";

    public GetPermissionsWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Repository.getInstance().getPermissions(new IRepositoryResponse() {
            @Override
            public void onSuccess(Object o) {
                // Unchecked cast: the repository must deliver a Permissions object on success.
                Permissions permissions = (Permissions) o;

                Log.i(TAG,"Saving permissions: " + o.toString());

                PreferenceUtils.saveInPreferences(DeviceControl.getInstance(), "permissions",
                        permissions);

            }

            @Override
            public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                // Overwrites any previously saved permissions with null before the retry is
                // scheduled.
                PreferenceUtils.saveInPreferences(DeviceControl.getInstance(), "permissions",
                        null);

                WorkUtils.enqueueDelayedRequest(TAG, GetPermissionsWork.class, 1, TimeUnit.HOURS);
            }
        });

        return Result.success();
    }
}
