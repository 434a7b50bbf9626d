/*
 * Receives maintenance-window broadcasts, logs their extras and checks whether the current time
 * falls inside the window set by EXTRA_M_START and EXTRA_M_END. Inside the window it looks up
 * whether work named AppsUpdateWork is already queued, and logs when it is not. Outside the window
 * it only logs.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.devicecontrol.utils.Utils;
import com.android.devicecontrol.works.WorkUtils;

import java.util.concurrent.ExecutionException;

public class MaintenanceReceiver extends BroadcastReceiver {

    private static String TAG = "MaintReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!TextUtils.isEmpty(intent.getAction())) {
            Log.i(TAG, "Received action: " + intent.getAction());
            String start_window = intent.getStringExtra("EXTRA_M_START");
            String end_window = intent.getStringExtra("EXTRA_M_END");
            // The interval defaults to 1 and the update-only flag to false, and both are only
            // logged here.
            int interval = intent.getIntExtra("EXTRA_INTERVAL", 1);
            boolean updateOnly = intent.getBooleanExtra("EXTRA_IS_UPDATE_ONLY", false);
            Log.i(TAG, "Extra received: start: " + start_window.toString() + " end: " + end_window.toString() + " interval= " + interval + " isUpdateOnly= " + updateOnly);
            if (Utils.isInTimeWindow(start_window, end_window)) {
                try {
                    if (!WorkUtils.isEnqueued("AppsUpdateWork")) {
                        Log.i(TAG, "Enqueuing app updates request...");
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // Setting the interrupt flag again after the catch lets later code on this
                    // thread still see that the thread was interrupted.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            } else {
                Log.i(TAG, "Canceling alarm...");
            }
        }
    }
}
