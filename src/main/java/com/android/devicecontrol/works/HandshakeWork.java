/*
 * Makes sure a handshake exists and then triggers HelpSyncWork. If the repository reports a
 * completed handshake and the request did not come from AIDL, it sets PREF_SCHEDULE_CONFIGS and
 * enqueues HelpSyncWork right away. Otherwise it runs the handshake on RxJava's single scheduler,
 * with this object as callback. On success, all work is cancelled through WorkUtils before the
 * preference is set and HelpSyncWork is enqueued; on error, HelpSyncWork is enqueued only when the
 * error is null.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.schedulers.Schedulers;

public class HandshakeWork extends Worker implements IRepositoryResponse {
    public static final String TAG = "HandshakeWork";

    boolean isFromAidl;
    Data data;

    public HandshakeWork(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

        // The input data is captured in the constructor, and doWork reads EXTRA_IS_FROM_AIDL from
        // it.
        data = workerParams.getInputData();
    }

    @NonNull
    @Override
    public Result doWork() {
        Repository repository = Repository.getInstance();
        isFromAidl = data.getBoolean("EXTRA_IS_FROM_AIDL", false);

        // A request from AIDL always forces a new handshake, even when one has already been
        // completed.
        if (repository.isHandshake() && !isFromAidl) {
            Log.i(TAG, "doWork device is handshaked, scheduling get configs...");
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(),
                    "PREF_SCHEDULE_CONFIGS", true);
            WorkUtils.enqueueRequestWithoutNetwork(HelpSyncWork.TAG, HelpSyncWork.class);
        } else {
            Log.i(TAG, "doWork Executing handshake... ");
            repository.handShake(this, Schedulers.single());
        }

        return Result.success();
    }

    @Override
    public void onSuccess(Object o) {
        // This must come before the enqueue below, or the HelpSyncWork request would be cancelled
        // along with everything else.
        WorkUtils.cancelAll();

        PreferenceUtils.saveBoolean(DeviceControl.getInstance(),
                "PREF_SCHEDULE_CONFIGS", true);
        WorkUtils.enqueueRequestWithoutNetwork(HelpSyncWork.TAG, HelpSyncWork.class);
    }

    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {

        // A non-null error schedules nothing and leaves the preference unchanged.
        if (error == null) {
            WorkUtils.enqueueRequestWithoutNetwork(HelpSyncWork.TAG, HelpSyncWork.class);
        }
    }
}
