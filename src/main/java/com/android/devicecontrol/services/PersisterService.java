/*
 * Serves the repository's persistent-app list, as AIDL AppData2 objects, to any client bound to
 * this service. A request is answered with null when the "allow_bindings" preference is false or
 * when the last finished lookup was under three whole hours ago; otherwise the repository is
 * queried and its model objects are copied field by field into the AIDL type. Every lookup that
 * finishes, on success or error, stores the current time in "persister_verificated_time", which
 * the next request's throttle check reads.
 */
package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Preferences;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.wbcaidllibrary.aidl.ICallback;
import com.brimevia.wbcaidllibrary.aidl.IWBCRemoteServices;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.MutableDateTime;

public class PersisterService extends Service {

    private static final String TAG = "PersisterService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "unbind was invoked");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroyed");
        super.onDestroy();
    }

    private final IWBCRemoteServices.Stub binder = new IWBCRemoteServices.Stub() {

        @Override
        public void getPersistentPackage2(final ICallback callback) throws RemoteException {
            boolean canPersist = PreferenceUtils.getBoolean(DeviceControl.getInstance(), "allow_bindings");

            Log.i(TAG, "Can load persistent apps: " + canPersist);
            if (!canPersist) {
                callback.onResult2(null);
                return;
            }

            if (!canMakeVerification()) {
                Log.i(TAG, "Need to pass at least 2 hours to make verification");
                callback.onResult2(null);
                return;
            }
            Repository.getInstance().loadPersistentApps(new IRepositoryResponse() {
                @Override
                public void onSuccess(Object data) {
                    // Only launch parameter, launch type and package name are copied; any other
                    // fields of the repository model are dropped.
                    List<com.brimevia.services.newapiretrofit.models.AppData2> externalApps = (List<com.brimevia.services.newapiretrofit.models.AppData2>) data;
                    List<com.brimevia.wbcaidllibrary.aidl.AppData2> apps = new ArrayList<>();
                    if (!externalApps.isEmpty()) {
                        for (com.brimevia.services.newapiretrofit.models.AppData2 appData : externalApps) {
                            com.brimevia.wbcaidllibrary.aidl.AppData2 app = new com.brimevia.wbcaidllibrary.aidl.AppData2();
                            app.setlaunchParameter(appData.getLaunchParameter());
                            app.setlaunchType(appData.getLaunchType());
                            app.setPackageName(appData.getPackageName());

                            apps.add(app);
                        }

                        Log.i(TAG, "Persistent applications found: " + apps.size());
                    } else {
                        Log.i(TAG, "Persistent applications not found.");
                    }
                    // The timestamp is written before the callback, so the throttle starts even if
                    // delivering the result fails.
                    storeCurrentDate();

                    try {
                        callback.onResult2(apps);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                    // An error also restarts the three-hour wait, so a failed lookup is not
                    // retried sooner.
                    storeCurrentDate();
                    try {
                        callback.onResult2(null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: thread: " + Thread.currentThread().getName());
        return binder;
    }

    private void storeCurrentDate() {
        Preferences.saveLongPreference("persister_verificated_time", DateTime.now().getMillis());
    }

    private boolean canMakeVerification() {
        // -1 marks that no lookup time has ever been stored and allows the check. Otherwise Joda
        // counts whole hours from the stored time to now: stored 10:00 and now 12:59 gives 2 and
        // returns false, now 13:00 gives 3 and returns true.
        long lastVerificationTimeMillis = Preferences.getLongPreference("persister_verificated_time", -1L);
        if (lastVerificationTimeMillis == -1) {
            return true;
        } else {
            // The mutable instance only holds the stored millis; it is created at now and then
            // overwritten.
            MutableDateTime startTime = MutableDateTime.now();
            startTime.setMillis(lastVerificationTimeMillis);

            DateTime stopTime = DateTime.now();
            Hours hours = Hours.hoursBetween(startTime, stopTime);
            Log.i(TAG, "Diff hours: " + hours.getHours());
            return hours.getHours() >= 3;
        }
    }
}
