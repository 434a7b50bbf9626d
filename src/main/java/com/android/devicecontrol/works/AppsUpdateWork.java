/*
 * Runs as background work that fetches the list of apps to install from the repository, compares
 * each entry with the packages installed on the device, and passes the chosen ones to
 * DeviceControlService. doWork stores the IS_UPDATE input in a static flag, then hands this object
 * to the repository as its callback; onSuccess reads that flag later to decide whether packages
 * that are not installed may be added. A newer remote version code is always queued. An equal
 * version is queued only through the replace-existing or allow-test-package flags, and a lower one
 * only with allow-downgrade. The equal and lower cases with replace or downgrade first purge
 * install records older than 365 days and then check the app's stored install record against its
 * launch date. The final list reaches the service either as a start intent or as a broadcast.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.database.AppEntity;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.utils.Utils;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.ISODateTimeFormat;

public class AppsUpdateWork extends Worker implements IRepositoryResponse {

    public static final String TAG = "AppsUpdateWork";

    /**
     * Static, so every instance shares it: doWork writes it and onSuccess reads it, and the value
     * last written by any run is the one used.
     */
    private static boolean isUpdateOnly = false;

    public AppsUpdateWork(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Because of REPLACE under the unique name TAG, calling this again cancels the current
     * schedule and starts a new one that repeats every timeToRepeat hours and runs only while a
     * network connection is available.
     */
    public static void enqueuePeriodicRequest(int timeToRepeat, boolean isUpdate) {
        Data data = new Data.Builder()
                .putBoolean("IS_UPDATE", isUpdate)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(
                        AppsUpdateWork.class, // Your WorkerClass
                        timeToRepeat,
                        TimeUnit.HOURS)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build();


        WorkManager.getInstance(DeviceControl.getInstance())
                .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    /**
     * Builds the same schedule as enqueuePeriodicRequest, but also puts startTime and endTime in
     * the input data under EXTRA_START_TIME and EXTRA_START_END_TIME; doWork reads only IS_UPDATE.
     */
    public static void enqueueRequest(int timeToRepeat, boolean isUpdate, String startTime, String endTime) {
        Data data = new Data.Builder()
                .putString("EXTRA_START_TIME", startTime)
                .putString("EXTRA_START_END_TIME", endTime)
                .putBoolean("IS_UPDATE", isUpdate)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(
                        AppsUpdateWork.class, // Your WorkerClass
                        timeToRepeat,
                        TimeUnit.HOURS)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build();

        WorkManager.getInstance(DeviceControl.getInstance())
                .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    /**
     * Both enqueue methods register under TAG, so this cancels whichever schedule is active.
     */
    public static void cancelRequest() {
        WorkManager.getInstance(DeviceControl.getInstance())
                .cancelUniqueWork(TAG);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        // A missing key gives false, so both fresh installs and updates are considered.
        isUpdateOnly = data.getBoolean("IS_UPDATE", false);

        Log.i(TAG, "doWork isUpdateOnly: " + isUpdateOnly);

        // The outcome arrives through this object's onSuccess or onError callbacks rather than as
        // a return value.
        Repository.getInstance().checkAppsToInstallOrUpdate(this);

        // Success is reported without regard to what the repository returns, so WorkManager never
        // retries a run; the next attempt comes from the periodic schedule.
        return Result.success();
    }

    @Override
    public void onSuccess(Object o) {
        // Unchecked cast: the repository must deliver a List of AppData here.
        List<AppData> apps = (List<AppData>) o;
        PackageManager packageManager = DeviceControl.getInstance().getPackageManager();
        // Fetched once per callback and scanned linearly for every remote entry.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

        // A null or empty list is only logged, and nothing is sent to the service.
        if (apps == null || apps.isEmpty()) {
            Log.i(TAG, "Empty list, no apps to install or update.");
        } else {
            ArrayList<AppData> listToInstall = new ArrayList<>();

            for (AppData a : apps) {
                // Entries without a package name or version code are skipped entirely, even when
                // the app is not installed.
                if (a.getPackageName() != null && a.getVersionCode() != null) {
                    // Cleared by any installed package with the same name, whatever version branch
                    // follows, so a matched app is never also added as a fresh install.
                    boolean shouldAdd = true;
                    for (PackageInfo installed : installedPackages) {

                        if (!a.getPackageName().equals(installed.packageName)) {
                            continue;
                        }

                        Log.i(TAG, "Found installed app: " + installed.packageName + " version code: " + installed.versionCode
                                + " update app version code: " + a.getVersionCode());
                        shouldAdd = false;

                        // The remote version code is a String parsed on every comparison, so a
                        // non-numeric value throws NumberFormatException out of onSuccess. For
                        // example, remote "12" against installed 10 takes this branch and is
                        // queued.
                        if (Integer.parseInt(a.getVersionCode()) > installed.versionCode) {
                            Log.i(TAG, "Found update: " + installed.packageName + " version code: " +
                                    installed.versionCode + " update to version: " + a.getVersionCode());

                            listToInstall.add(a);
                        } else if (Integer.parseInt(a.getVersionCode()) == installed.versionCode) {
                            Log.i(TAG, "Found app: " + installed.packageName + " same version code: " +
                                    installed.versionCode);

                            // For equal versions, replace-existing is checked before
                            // allow-test-package; with neither flag set, the app is left out.
                            if (a.isReplaceExisting()) {
                                eraseRecordsMoreThanAYear();

                                checkRecordsOfInstalledApps(a, listToInstall);
                            } else if (a.isAllowTestPackage()) {
                                // Uninstall-previous is cleared before the entry is queued.
                                a.setUninstallPrevious(false);
                                listToInstall.add(a);
                            }

                        } else if (Integer.parseInt(a.getVersionCode()) < installed.versionCode
                                && a.isAllowDowngrade()) {
                            // This branch runs only when the remote version is lower and
                            // allow-downgrade is set; a lower version without that flag is
                            // silently skipped.
                            Log.i(TAG, "Found app: " + installed.packageName + " version code: " +
                                    installed.versionCode + " downgrade to version: " + a.getVersionCode());
                            eraseRecordsMoreThanAYear();

                            checkRecordsOfInstalledApps(a, listToInstall);
                        }
                        // Stops at the first installed package whose name matches.
                        break;
                    }

                    // Reached only for apps with no matching installed package; these are queued
                    // unless the run is update-only.
                    if (shouldAdd && !isUpdateOnly) {
                        Log.i(TAG, "Adding: " + a.getPackageName());
                        listToInstall.add(a);
                    }
                }
            }

            if (!listToInstall.isEmpty()) {
                // If the service is not running, it is started with the INSTALL_OR_UPDATE_APPS
                // action. Otherwise a broadcast with the same action name carries the list under
                // the same EXTRA_APK_URL key.
                if (!Utils.checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class)) {
                    Log.i(TAG, "Service not running, starting it...");

                    Intent i = new Intent(DeviceControl.getInstance(), DeviceControlService.class);
                    i.setAction("INSTALL_OR_UPDATE_APPS");
                    i.putParcelableArrayListExtra("EXTRA_APK_URL", listToInstall);
                    DeviceControl.getInstance().startService(i);
                } else {
                    Log.i(TAG, "Service is running, sending broadcast");

                    Intent intent = new Intent("INSTALL_OR_UPDATE_APPS");
                    intent.putParcelableArrayListExtra("EXTRA_APK_URL", listToInstall);
                    Utils.sendBroadCast(DeviceControl.getInstance(), intent);
                }
            }
        }
    }

    /**
     * Adds the app with uninstall-previous set to false in four cases: it has no id, it has no
     * stored record, it has no launch date, or its recorded installation date is before its launch
     * date. For example, a launch dated a month after the recorded installation adds the app,
     * while an installation on or after the launch date skips it.
     */
    private void checkRecordsOfInstalledApps(AppData a, List<AppData> listToInstall) {
        if (!TextUtils.isEmpty(a.getId())) {
            AppEntity appEntity = Repository.getInstance().getById(a.getId());
            // A missing record and a missing launch date both fall to the else branch, which adds
            // the app.
            if (appEntity != null && a.getLaunchDateTime() != null) {
                Log.i(TAG, "Checking launch date: " + a.getLaunchDateTime() +
                        " last installation date= " + appEntity.getInstallationDate());

                // Both values are parsed as ISO date-times, and a malformed string throws
                // IllegalArgumentException.
                DateTime launchDate = DateTime.parse(a.getLaunchDateTime(),
                        ISODateTimeFormat.dateTimeParser());

                DateTime installationDate = DateTime.parse(appEntity.getInstallationDate(),
                        ISODateTimeFormat.dateTimeParser());


                // An installation date equal to or later than the launch date is skipped.
                if (installationDate.isBefore(launchDate)) {
                    Log.i(TAG, "Installing a younger version...");
                    a.setUninstallPrevious(false);
                    listToInstall.add(a);
                } else {
                    Log.i(TAG, "Launch date and installation date are the same, skipping...");
                }
            } else {
                Log.i(TAG, "No record of the app, adding for installation...");
                a.setUninstallPrevious(false);
                listToInstall.add(a);
            }
        } else {
            Log.i(TAG, "There is no previous id, adding...");
            a.setUninstallPrevious(false);
            listToInstall.add(a);
        }
    }

    /**
     * Deletes the stored install records whose installation day is 365 or more calendar days
     * before today. Apps whose records are removed then have no record in
     * checkRecordsOfInstalledApps, which adds them. It runs before each such check.
     */
    private void eraseRecordsMoreThanAYear() {
        // Created only when something qualifies, so the delete call is made only when there are
        // ids to remove.
        List<String> idsToDelete = null;
        List<AppEntity> apps = Repository.getInstance().getAll();
        for (AppEntity e : apps) {
            Log.i(TAG, "Entity: " + e.toString());
            DateTime installationDate = DateTime.parse(e.getInstallationDate(),
                    ISODateTimeFormat.dateTimeParser());

            DateTime currentTime = DateTime.now();

            // Both times are truncated to the start of the day, so the count is in whole calendar
            // days. For example, an installation at 23:00 checked at 01:00 the next day counts as
            // 1.
            Days d = Days.daysBetween(installationDate.withTimeAtStartOfDay(),
                    currentTime.withTimeAtStartOfDay());
            int days = d.getDays();
            Log.i(TAG, "Days has passed: " + days);

            if (days >= 365) {
                if (idsToDelete == null) {
                    idsToDelete = new ArrayList<>();
                }
                idsToDelete.add(e.getId());
            }
        }

        if (idsToDelete != null) {
            Log.i(TAG, "Deleting ids from database...");
            Repository.getInstance().deleteAppEntityIds(idsToDelete);
        }
    }

    /**
     * Errors are ignored; the next attempt comes from the periodic schedule.
     */
    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {

    }
}
