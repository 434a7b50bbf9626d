/*
 * Reacts to boot completion, package replacement and setup-wizard completion broadcasts, and
 * restarts the background work from a known state. Setup completion records START_APPS_JOB and
 * sends an OTA trigger to the update app, while boot and package replacement record the boot
 * duration instead. Every intent that has an action then goes through the same sequence. Chatty
 * logging is turned off, the handshake state is reset and a HandshakeWork is queued, a lock is
 * queued again if the stored flag says the device is locked, and a connectivity check is queued
 * without a network constraint.
 */
package com.android.devicecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Preferences;
import com.android.devicecontrol.works.CheckConnectivtyWork;
import com.android.devicecontrol.works.HandshakeWork;
import com.android.devicecontrol.works.LockDeviceWork;
import com.android.devicecontrol.works.WorkUtils;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.services.utils.Utils;

public class BootReceiver extends BroadcastReceiver {

    private final static String TAG = "DeviceControlBoot";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This is logged for every intent, before the action is checked, including an intent with
        // no action.
        Log.i(TAG, "Device boot Serial: " + Utils.getSerialNumber(DeviceControl.getInstance())
                +"mac address: " + NetworkUtils.getMacAddress("eth0"));
        if (intent.getAction() != null) {
            Log.i(TAG, "Received action: " + intent.getAction());
            if (intent.getAction().equals("com.brimevia.action.SETUP_WIZARD_COMPLETE")) {
                Preferences.saveBooleanPreference("START_APPS_JOB", true);
                Intent ota = new Intent("com.android.devicecontrol.TRIGGER_OTA_UPDATE");
                ota.putExtra("EXTRA_SCHEDULE_PERIODIC_VERIFICATION", true);
                // The package restriction, together with the permission argument, limits delivery
                // to the update app, and only if it holds that permission.
                ota.setPackage(DeviceControl.getInstance().getString(R.string.update_app_package));
                DeviceControl.getInstance().sendBroadcast(ota, "com.android.devicecontrol.TRIGGER_OTA_UPDATE");
            }else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                PreferenceUtils.saveLong(context, "PREF_BOOT_TIME",
                        com.android.devicecontrol.utils.Utils.getBootDurationInSecs());
            }
            com.android.devicecontrol.utils.Utils.turnOffChatty();
            prepareHandshake();
            lockIfSTBisLocked();
            WorkUtils.enqueueRequestWithoutNetwork(CheckConnectivtyWork.TAG, CheckConnectivtyWork.class);
        }
    }

    private void prepareHandshake() {
        // This runs before the flag resets and before the enqueues here and in onReceive, so the
        // handshake, lock and connectivity requests are all queued after the cancel.
        WorkUtils.cancelAll();
        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "allow_bindings", false);
        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "is_handshaked", false);
        Preferences.saveLongPreference("persister_verificated_time", -1L);
        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_EXECUTE_FROM_BOOT", true);
        WorkUtils.enqueueRequest("HandshakeWork", HandshakeWork.class);
    }

    private void lockIfSTBisLocked() {
        // The flag defaults to false, so when no value has been saved nothing is queued.
        boolean isLocked = Preferences.getBooleanPreference("sys.deviceLocked", false);
        if (isLocked) {
            Data.Builder input = new Data.Builder();
            input.putBoolean("update_via_api", false);
            input.putInt("lock_reason", -1);
            WorkUtils.enqueueRequestWithDataWithoutNetwork("LockDeviceWork", input.build(), LockDeviceWork.class);
        }
    }
}
