/*
 * Static helpers that build WorkManager requests for a given worker class and enqueue them as
 * unique work under a name the caller supplies, plus helpers to cancel work and query its state.
 * Every enqueue helper uses a REPLACE policy, so a new request under an existing name cancels the
 * pending or unfinished one. The helpers differ only in whether a connected network is required,
 * whether input data or an initial delay is attached, and whether the work is one-time or
 * periodic.
 */
package com.android.devicecontrol.works;

import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.devicecontrol.DeviceControl;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class WorkUtils {

    /**
     * Input-data key for the delay amount, stored in the caller's time unit and not converted.
     */
    public static final String DELAY_PERIOD = "DELAY_PERIOD";

    /**
     * clazz is a raw Class, so the compiler does not check that it is a worker class.
     */
    public static void enqueueRequest(String tag, Class clazz) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    public static void enqueueRequestWithData(String tag, Data inputData, Class clazz) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Runs with no constraints, so the worker can start without a network.
     */
    public static void enqueueRequestWithDataWithoutNetwork(String tag, Data inputData, Class clazz) {
        Constraints constraints = new Constraints.Builder()
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * The caller's input data is used as given. Unlike enqueueDelayedRequest, the delay is not
     * added under DELAY_PERIOD.
     */
    public static void enqueueDelayedRequestWithDataWithoutNetwork(String tag, Data inputData, int delayPeriod, TimeUnit timeUnit, Class clazz) {
        Constraints constraints = new Constraints.Builder()
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(delayPeriod, timeUnit)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    public static void enqueueRequestWithoutNetwork(String tag, Class clazz) {
        Constraints constraints = new Constraints.Builder()
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Periodic work repeats until cancelled. WorkManager's minimum repeat interval is 15 minutes,
     * and shorter values are raised to it.
     */
    public static void enqueuePeriodicRequest(String tag, Class clazz, int time, TimeUnit timeUnit) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(clazz, time, timeUnit)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniquePeriodicWork(tag,
                ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    /**
     * Same as enqueuePeriodicRequest, but the given data reaches every run.
     */
    public static void enqueuePeriodicRequestWithData(String tag, Class clazz, Data data, int time, TimeUnit timeUnit) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(clazz, time, timeUnit)
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniquePeriodicWork(tag,
                ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public static void enqueueDelayedRequest(String tag, Class clazz, int delayPeriod, TimeUnit timeUnit) {
        // Example: (tag, W, 5, MINUTES) gives input DELAY_PERIOD=5 and a first run after 5
        // minutes, once a network is connected.
        Data inputData = new Data.Builder()
                .putInt(DELAY_PERIOD, delayPeriod)
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(delayPeriod, timeUnit)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Same as enqueueDelayedRequest, but without the network constraint.
     */
    public static void enqueueDelayedRequestWithoutNetwork(String tag, Class clazz, int delayPeriod, TimeUnit timeUnit) {
        Data inputData = new Data.Builder()
                .putInt(DELAY_PERIOD, delayPeriod)
                .build();
        Constraints constraints = new Constraints.Builder()
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(clazz)
                .setConstraints(constraints)
                .setInputData(inputData)
                .setInitialDelay(delayPeriod, timeUnit)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    public static void cancelRequest(String tag) {
        WorkManager.getInstance(DeviceControl.getInstance()).cancelUniqueWork(tag);
    }

    /**
     * Cancels all of this app's WorkManager work, including names not enqueued through this class.
     */
    public static void cancelAll() {
        WorkManager.getInstance(DeviceControl.getInstance()).cancelAllWork();
    }

    public static void cancelJobServices(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Cancels every JobScheduler job registered by this app, such as the daily job in TestJob.
        jobScheduler.cancelAll();
    }

    /**
     * get() blocks the calling thread until WorkManager answers. Only ENQUEUED or RUNNING count as
     * queued; an unknown name yields an empty list and false.
     */
    public static boolean isEnqueued(String tag) throws ExecutionException, InterruptedException {
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(tag);
        List<WorkInfo> workInfoList = statuses.get();
        for (WorkInfo workInfo : workInfoList) {
            WorkInfo.State state = workInfo.getState();
            if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the RUNNING state counts; ENQUEUED, BLOCKED and finished work return false.
     */
    public static boolean isRunning(String tag) throws ExecutionException, InterruptedException {
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(tag);
        List<WorkInfo> workInfoList = statuses.get();
        for (WorkInfo workInfo : workInfoList) {
            WorkInfo.State state = workInfo.getState();
            if (state == WorkInfo.State.RUNNING) {
                return true;
            }
        }
        return false;
    }
}
