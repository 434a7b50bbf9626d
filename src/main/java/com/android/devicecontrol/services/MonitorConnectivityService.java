/*
 * Watches connectivity while the service lives by registering a callback with the shared
 * ConnectivityProvider in onCreate and removing it in onDestroy, and it returns START_STICKY so
 * the system restarts it after being killed. When the server is reachable again, it clears
 * isActive and, if the device is stored as locked with API updates on, enqueues LockDeviceWork at
 * once. Each kind of connectivity loss calls checkLockActivation, which schedules one grace-period
 * disconnect lock from the offline configs and then sets isActive so later loss events skip
 * scheduling until the server is reachable again.
 */
package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.Data;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Preferences;
import com.android.devicecontrol.works.LockDeviceWork;
import com.android.devicecontrol.works.WorkUtils;
import com.brimevia.services.newapiretrofit.models.Disconnect;

import java.util.concurrent.TimeUnit;

public class MonitorConnectivityService extends Service {
    private static String TAG = "MCService";
    /**
     * Static, so the guard is shared by every instance in the process; true means a grace-period
     * lock has already been scheduled for the current outage.
     */
    private static boolean isActive;
    private ConnectivityProvider connectivityProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityProvider = ConnectivityProvider.getInstance(DeviceControl.getInstance());
        ConnectivityProvider.INetworkCallback callback = new ConnectivityProvider.INetworkCallback() {
            @Override
            public void onValidAndConnected(boolean connected) {
                Log.i(TAG, "[onValidAndConnected] Has network and internet and server is reachable.");
                // device has access to the server
                isActive = false;
                boolean isDeviceLocked = Preferences.getBooleanPreference(
                        "sys.deviceLocked", false);
                boolean updateViaApi =
                        Preferences.getBooleanPreference("update_lock_api", false);
                int lockReason = Preferences.getIntPreference(
                        "lock_reason",
                        -1);
                Log.i(TAG, "Is device locked= " + isDeviceLocked +
                        " update via api: " + updateViaApi);
                // Both stored flags must be true; a lock_reason of -1 is passed on when none was
                // saved.
                if (isDeviceLocked && updateViaApi) {
                    Data.Builder data = new Data.Builder();
                    data.putBoolean("update_via_api", updateViaApi);
                    data.putInt("lock_reason", lockReason);
                    WorkUtils.enqueueRequestWithData("LockDeviceWork", data.build(),
                            LockDeviceWork.class);
                }
            }

            @Override
            public void onConnectedNoInternet() {
                Log.i(TAG, "[onConnectedNoInternet] Has network but no internet");
                checkLockActivation();
            }

            @Override
            public void onServerNotReachable() {
                Log.i(TAG, "[onServerNotReachable] Has network and internet, bt server is not reachable");
                // device has network and internet, but server can not be accessed
                checkLockActivation();
            }

            @Override
            public void onNoInternet() {
                Log.i(TAG, "[onNoInternet] Device if offline");
                checkLockActivation();
            }
        };
        // The tag "MCS" must match the one removed in onDestroy, or the callback stays registered.
        connectivityProvider.addCallback(callback, "MCS");
    }

    private void checkLockActivation() {
        // schedule a delayed lock using the grace period from the offline configs
        if (!isActive) {
            // Assumes an offline bootstrap with configs has been stored, since each step of the
            // chain is dereferenced.
            Disconnect disconnect = Repository.getInstance()
                    .loadOfflineBootstrap()
                    .getConfigs()
                    .getDisconnect();
            // no disconnect config or a grace period of 0 means no lock is scheduled
            if (disconnect != null && disconnect.getLock() && disconnect.getGraceperiod() > 0) {
                Log.i(TAG, "Grace period lock needs to be scheduled...");
                // Reason 0 is the disconnect lock, matching the one scheduled by
                // HelpOperationsService; the delay is the grace period in days.
                WorkUtils.enqueueDelayedRequestWithDataWithoutNetwork("LockDeviceWork", new Data.Builder()
                        .putInt("lock_reason", 0).build(), disconnect.getGraceperiod(), TimeUnit.DAYS, LockDeviceWork.class);
                isActive = true;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "[onStartCommand]");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "[onDestroy]");
        // Unregisters before dropping the reference so that no callback fires into a destroyed
        // service.
        connectivityProvider.removeCallback("MCS");
        connectivityProvider = null;
    }
}
