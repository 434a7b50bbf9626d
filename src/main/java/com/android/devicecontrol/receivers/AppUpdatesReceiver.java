/*
 * Turns app-install broadcasts into calls on the service callback and on the App add-on. The
 * parent receives the callback, the handler and the action strings, and getBroadcastReceiver gives
 * it the receiver defined below. SELF_UPDATE and INSTALL_OR_UPDATE_APPS carry a list of APK
 * entries that goes to callback.installApps. The two SESSION_API results are passed to the add-on
 * along with their install status.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.util.Log;

import com.android.devicecontrol.addons.App;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;

import java.util.List;

public class AppUpdatesReceiver extends BaseReceiver {

    private static final String TAG = "AppUpdatesReceiver";
    private static final String TRIGGER_APP_UPDATE =
            "com.android.devicecontrol.TRIGGER_APP_UPDATE";

    private DeviceControlServiceCallback callback;
    private App appAddon;

    public AppUpdatesReceiver(DeviceControlServiceCallback callback, App appAddon, Handler workerHandler) {
        // TRIGGER_APP_UPDATE fills the slot that DeviceLockManagementReceiver leaves null and is
        // also the first action string, but onReceive has no branch for it, so such an intent is
        // only logged.
        super(callback, TRIGGER_APP_UPDATE, workerHandler, TRIGGER_APP_UPDATE,
                "SESSION_API_PACKAGE_INSTALLED", "SESSION_API_PACKAGE_UNINSTALLED", "INSTALL_OR_UPDATE_APPS",
                "SELF_UPDATE");
        this.callback = callback;
        this.appAddon = appAddon;
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        return receiver;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                Log.i(TAG, "received action: " + intent.getAction());
                if (intent.getAction().equals("SELF_UPDATE") ||
                        intent.getAction().equals("INSTALL_OR_UPDATE_APPS")) {
                    // The list is raw because no element type is given, and a missing extra, an
                    // empty list or a null callback means nothing is installed.
                    List apksToUpdate = intent.getParcelableArrayListExtra("EXTRA_APK_URL");
                    if (apksToUpdate != null && !apksToUpdate.isEmpty() && callback != null) {
                        callback.installApps(apksToUpdate);
                    }
                } else if (intent.getAction().equals("SESSION_API_PACKAGE_INSTALLED") ||
                        intent.getAction().equals("SESSION_API_PACKAGE_UNINSTALLED")) {
                    // A missing status extra is read as STATUS_FAILURE, so the add-on sees a
                    // failure and never a success.
                    int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                            PackageInstaller.STATUS_FAILURE);
                    String updatedPackageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
                    Log.i(TAG, "Received extra: " + status + " " + updatedPackageName);
                    if ((intent.getAction().equals("SESSION_API_PACKAGE_INSTALLED") || intent.getAction().equals("SESSION_API_PACKAGE_UNINSTALLED")) && appAddon != null) {
                        // EXTRA_IS_COMMAND picks the path: true reports the result through
                        // showResult, and otherwise processInstallationResult also gets the
                        // package name, which is null if that extra was absent.
                        if (intent.getBooleanExtra("EXTRA_IS_COMMAND", false))
                            appAddon.showResult(intent.getAction(), status);
                        else
                            appAddon.processInstallationResult(intent.getAction(), status, updatedPackageName);
                    }
                }
            }
        }
    };
}
