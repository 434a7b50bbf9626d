/*
 * Asks the backend through Repository.selfUpdate for update descriptions, and passes any that are
 * newer than the installed versions to DeviceControlService. doWork only starts the request, with
 * this worker as callback, and returns success at once, so the work result does not reflect the
 * outcome. onSuccess checks two candidates: this app against its build version code, and a package
 * named by a string resource against its installed versionCode. Entries that qualify are collected
 * into one list. The list is delivered either by starting the service with action SELF_UPDATE or,
 * if the service already runs, as a SELF_UPDATE broadcast.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.BuildConfig;
import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.utils.Utils;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.Error;
import com.brimevia.services.newapiretrofit.models.SelfUpdateData;
import com.brimevia.services.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SelfUpdateWork extends Worker implements IRepositoryResponse {

    public static final String TAG = "SelfUpdateWork";

    public SelfUpdateWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Repository repository = Repository.getInstance();
        repository.selfUpdate(this);
        // Returns before the response arrives. The update check happens later in onSuccess.
        return Result.success();
    }

    @Override
    public void onSuccess(Object data) {
        // The callback data must be a SelfUpdateData, or the cast throws.
        SelfUpdateData selfUpdateData = (SelfUpdateData)data;
        Log.i(TAG, "SelfUpdate onSuccess: " + data.toString());
        AppData deviceControl = selfUpdateData.getDeviceControl();
        ArrayList<AppData> arrayList = new ArrayList<>();
        // All three fields must be present for this app's entry to be considered.
        if (deviceControl != null && deviceControl.getApkPath() != null && deviceControl.getVersionName() != null && deviceControl.getVersionCode() != null) {
            // The version code of this app as built, used for comparison.
            int currentVersionCode = BuildConfig.VERSION_CODE;

            Log.i(TAG, "current version code: " + currentVersionCode + " update version code: " + deviceControl.getVersionCode());

            // The server sends the version code as a string; a non-numeric value throws
            // NumberFormatException here. Example: with build code 12, "13" is queued, while "12"
            // or "11" is skipped.
            int updateVersionCode = Integer.parseInt(deviceControl.getVersionCode());
            if (updateVersionCode > currentVersionCode) {
                // Before queuing, the package name is overwritten with a fixed value.
                deviceControl.setPackageName("com.unique.devicecontrol");
                arrayList.add(deviceControl);
            } else {
                Log.i(TAG, "New update is older or the same than current version, aborting installation...");
            }
        } else {
            Log.i(TAG, "No update available for Device Control app.");
        }

        AppData weUpdateData = selfUpdateData.getOta();
        if (weUpdateData != null && weUpdateData.getVersionCode() != null && weUpdateData.getVersionName() != null && weUpdateData.getApkPath() != null) {
            // The second update applies only if the package named by R.string.update_app_package
            // is installed with a lower versionCode. If that package is not installed, nothing is
            // added.
            final List<PackageInfo> packages = DeviceControl.getInstance().getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (PackageInfo pi : packages) {
                if (pi.packageName.equals(DeviceControl.getInstance().getString(R.string.update_app_package))
                        && pi.versionCode < Integer.parseInt(weUpdateData.getVersionCode())) {
                    Log.i(TAG, "Found update for ota update: current version: " + pi.versionCode + " update version code: " + weUpdateData.getVersionCode());
                    weUpdateData.setPackageName(pi.packageName);
                    arrayList.add(weUpdateData);
                    // Stops at the first matching package.
                    break;
                }
            }
        } else {
            Log.i(TAG, "No update available for WeUpdate app.");
        }

        // When neither candidate qualifies, nothing is started or sent.
        if (!arrayList.isEmpty()) {
            // The same list goes under the same extra key whether the service is started or the
            // broadcast is sent.
            boolean serviceRunning = Utils.checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class);
            if (!serviceRunning) {
                Intent service = new Intent(DeviceControl.getInstance(), DeviceControlService.class);
                service.setAction("SELF_UPDATE");
                service.putParcelableArrayListExtra("EXTRA_APK_URL", arrayList);
                DeviceControl.getInstance().startService(service);
            } else {
                Log.i(TAG, "Performing auto updates...");
                Intent intent = new Intent("SELF_UPDATE");
                intent.putParcelableArrayListExtra("EXTRA_APK_URL", arrayList);
                Utils.sendBroadCast(DeviceControl.getInstance(), intent);
            }
        }
    }

    /**
     * Errors are ignored. No retry is scheduled, so the next check waits until this work is
     * enqueued again.
     */
    @Override
    public void onError(Error error) {

    }
}
