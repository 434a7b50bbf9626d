/*
 * Schedules a periodic JobScheduler job that runs once a day and only logs a message. onStartJob
 * returns false, so each run ends as soon as it returns. onStopJob returns false as well, so a
 * stopped run is not rescheduled.
 */
package com.android.devicecontrol.works;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class TestJob extends JobService {

    private static final String TAG = "TestJob";

    public static void startPolling(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Job id 101 identifies the job; scheduling again with the same id replaces the earlier
        // job.
        JobInfo jobInfo = new JobInfo.Builder(101, new ComponentName(context, TestJob.class))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "TestJob is running...");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
