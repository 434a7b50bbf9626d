/*
 * Fetches bootstrap data from the Repository on each start and, in onSuccess, compares the fresh
 * configs with the offline copy to enqueue, reschedule or cancel background work for permissions,
 * push registration, app updates and maintenance, status reporting, locking and channels. When
 * connected, it stores the configs if the status or apps settings changed, and it schedules the
 * next sync a day later. With no network it only evaluates lock conditions and retries the sync
 * after fifteen minutes. onError postpones the next sync by 4 or 24 hours. Every result path ends
 * in stopSelf, and the two boolean fields are per-run state reset at the start of onSuccess and
 * read by the comparison helpers.
 */
package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.Data;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.model.ConnectionInfo;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.StatusUtils;
import com.android.devicecontrol.utils.Utils;
import com.android.devicecontrol.works.AppsConfigsWork;
import com.android.devicecontrol.works.AppsUpdateWork;
import com.android.devicecontrol.works.CheckLockStatusWork;
import com.android.devicecontrol.works.DeviceControlUpdateWork;
import com.android.devicecontrol.works.GetPermissionsWork;
import com.android.devicecontrol.works.GetStatusInfoWork;
import com.android.devicecontrol.works.HelpSyncWork;
import com.android.devicecontrol.works.LockDeviceWork;
import com.android.devicecontrol.works.MaintenanceWork;
import com.android.devicecontrol.works.RegisterPushServicesWork;
import com.android.devicecontrol.works.SelfUpdateWork;
import com.android.devicecontrol.works.StoreChannelsWork;
import com.android.devicecontrol.works.WorkUtils;
import com.brimevia.services.newapiretrofit.models.AppsConfig;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigDataNew;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.Disconnect;
import com.brimevia.services.newapiretrofit.models.Lock;
import com.brimevia.services.newapiretrofit.models.MaintenanceData;
import com.brimevia.services.newapiretrofit.models.PushNew;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.newapiretrofit.models.UiData;
import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class HelpOperationsService extends Service implements IRepositoryResponse {
    private static String TAG = "HOService";
    /**
     * Reloaded from PREF_SCHEDULE_CONFIGS on each success; while true, each has...Changes helper
     * returns true, so the related work is rescheduled even if nothing differs from the offline
     * configs.
     */
    private boolean scheduleRequests = false;
    /**
     * Set only by the status and apps checks; when true at the end of onSuccess, the bootstrap is
     * stored offline and the forced-reschedule preference is cleared.
     */
    private boolean hasConfigChanges;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The result comes back through onSuccess or onError on this object, and each of them
        // stops the service, so the service lives until the bootstrap call answers.
        Repository.getInstance().bootStrap(Schedulers.single(), this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(Object object) {
        // Assumes the Repository always delivers BootstrapData here; getConfigs and getDevice are
        // dereferenced below without null checks.
        BootstrapData bootstrapData = (BootstrapData) object;
        ConfigDataNew configData = bootstrapData.getConfigs();
        Device device = bootstrapData.getDevice();
        Log.i(TAG, "Success, changing to configurations: " + configData.toString());
        boolean connected = Utils.isNetworkAvailableAndConnected();

        Log.i(TAG, "Network condition: " + connected);
        // Used only on the connected path, where getConfigs() is called on it directly, so a
        // stored bootstrap must exist by then.
        BootstrapData offlineConfigs = Repository.getInstance().loadOfflineBootstrap();
        hasConfigChanges = false;
        // When set, all periodic requests are rescheduled regardless of config changes
        scheduleRequests = PreferenceUtils.getBoolean(DeviceControl.getInstance(),
                "PREF_SCHEDULE_CONFIGS");

        // Offline path: with connected false, checkLockConditions falls through to the disconnect
        // grace-period branch when no lock reason applies; nothing is stored and hasConfigChanges
        // stays false.
        if (!connected) {
            Log.i(TAG, "Checking lock conditions...");
            checkLockConditions(configData.getLock(), configData.getDisconnect(), connected);
            WorkUtils.enqueueDelayedRequestWithoutNetwork("HelpSyncWork", HelpSyncWork.class,
                    15, TimeUnit.MINUTES);
            stopSelf();
            return;
        }

        // Device permissions request
        WorkUtils.enqueueRequest(GetPermissionsWork.TAG, GetPermissionsWork.class);

        // Device control updates and versions check
        android.util.Log.i(TAG, "Device control versions request...");
        DeviceControlUpdateWork.enqueueRequest(0);

        android.util.Log.i(TAG, "Updating push notifications configs...");
        // Check push notifications registration
        checkPushNotificationsConfigs(configData.getPush(), device.getNotificationId());

        // Check apps periodic verification and if there is any maintenance time
        checkAppsConfigs(configData.getApps(), configData.getMaintenance(),
                offlineConfigs.getConfigs().getApps());

        // Check status configs & device speed test config data. A missing offline status config
        // counts as a change.
        if (configData.getStatus() != null && (offlineConfigs.getConfigs().getStatus() == null ||
                hasStatusConfigsChanges(configData.getStatus().getInterval(),
                        offlineConfigs.getConfigs().getStatus().getInterval()))) {
            android.util.Log.i(TAG, "Changing status configs...");
            checkStatusConfigs(configData.getStatus().getInterval(), configData.getSpeedTest());
            hasConfigChanges = true;
        } else {
            android.util.Log.i(TAG, "No changes in status configs, skipping scheduling...");
        }

        // Check lock configs
        android.util.Log.i(TAG, "Checking lock conditions...");
        // connected is true here, so the disconnect grace-period branch inside checkLockConditions
        // cannot be reached on this call.
        checkLockConditions(configData.getLock(), configData.getDisconnect(), connected);

        StatusUtils.loadInfoStatus(configData.getSpeedTest(), "ACTION_POOLING");

        // Check channels configs
        checkChannelsConfigs(bootstrapData.getUi());

        // Push, lock and channel changes alone never set this flag, so they do not cause the
        // offline copy to be rewritten; clearing the preference makes a forced reschedule happen
        // only once.
        if (hasConfigChanges) {
            android.util.Log.i(TAG, "Configs where changed or device has booted, storing offline...");
            Utils.storeOfflineConfigs(bootstrapData);
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(),
                    "PREF_SCHEDULE_CONFIGS", false);
        }

        android.util.Log.i(TAG, "Check opening configurations");
        Utils.checkOpeningSocketConfigs(bootstrapData);

        android.util.Log.i(TAG, "Checking again in next 1 day");
        // Uses the same unique name "HelpSyncWork" as the offline and error paths, so each path
        // schedules the same follow-up sync.
        WorkUtils.enqueueDelayedRequestWithoutNetwork("HelpSyncWork", HelpSyncWork.class,
                1, TimeUnit.DAYS);
        stopSelf();
    }

    private boolean hasPushNotificationChanges(PushNew push, PushNew offlinePushData) {
        // && binds tighter than ||, so scheduleRequests alone yields true; otherwise either config
        // being null yields false, and a change in enabled state or platform yields true.
        return scheduleRequests || push != null && offlinePushData != null &&
                (push.isEnabled() != offlinePushData.isEnabled() ||
                        !push.getPlatform().equals(offlinePushData.getPlatform()));
    }

    private boolean hasStatusConfigsChanges(int interval, int offlineInterval) {
        // Example: interval 60 against offline 60 gives false unless scheduleRequests is set.
        return scheduleRequests || (interval != offlineInterval);
    }

    private boolean hasAppsConfigsChanges(AppsConfig apps, AppsConfig offlineAppsData) {
        // Returns false when either config is null, unless scheduleRequests is set. Example: both
        // enabled, interval 6 against offline 12, gives true.
        return scheduleRequests || apps != null && offlineAppsData != null &&
                (apps.getEnabled() != offlineAppsData.getEnabled() ||
                        apps.getInterval() != offlineAppsData.getInterval());
    }


    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
        // Any error reschedules the sync instead of retrying at once.
        postponeBootstrap();
        stopSelf();
    }

    /**
     * Check cached bootstrap parsed data, if there isn't cached data, that means,
     * bootstrap request hasn't succeeded at least one time
     */
    private void postponeBootstrap() {
        int period;
        BootstrapData bootstrapData =
                PreferenceUtils.getFromPreferences(DeviceControl.getInstance(),
                        "PREF_BOOTSTRAP", BootstrapData.class);
        // Example: with nothing cached the next sync runs after 4 hours; once a bootstrap has been
        // cached it waits 24 hours.
        if (bootstrapData == null) {
            android.util.Log.i(TAG, "Bootstrap not cached");
            period = 4;
        } else {
            period = 24;
        }

        android.util.Log.i(TAG, "Next bootstrap check in " + period + " hours");
        WorkUtils.enqueueDelayedRequestWithoutNetwork("HelpSyncWork",
                HelpSyncWork.class, period, TimeUnit.HOURS);
    }


    private int getLockReason(Lock lock) {
        boolean isDeveloperModeEnabled = Utils.isDeveloperModeEnabled();
        boolean isUsbDebugEnabled = Utils.isUsbDebugEnabled();
        boolean isBootloaderLocked = Utils.isBootloaderLocked();
        boolean isDeviceRooted = Utils.isDeviceRooted();

        Log.i(TAG, "Device conditions: isDeveloperModeEnabled= " + isDeveloperModeEnabled +
                " isUsbDebugEnabled= " + isUsbDebugEnabled +
                " isBootloaderUnlocked= " + isBootloaderLocked +
                " isDeviceRooted=" + isDeviceRooted);

        // Checks in fixed priority and returns the first match: developer mode 3, USB debugging 1,
        // unlocked bootloader 2, root 4, otherwise -1. Example: a device with developer mode and
        // root both flagged and active gets 3.
        return lock.isDeveloperMode() && Utils.isDeveloperModeEnabled() ? 3 :
                lock.isUsbDebug() && Utils.isUsbDebugEnabled() ? 1 :
                        lock.isBootloaderUnlocked() && !Utils.isBootloaderLocked() ? 2 :
                                lock.isRoot() && Utils.isDeviceRooted() ? 4 : -1;
    }

    /**
     * Three outcomes when a lock config exists: a violated condition schedules a delayed lock, a
     * clean connected device gets periodic checks, and an offline device gets a grace-period lock
     * if the disconnect config asks for it.
     */
    private void checkLockConditions(Lock lock, Disconnect disconnect, boolean connected) {
        if (lock != null) {
            int reason = getLockReason(lock);
            if (reason != -1) {
                Data.Builder data = new Data.Builder();
                // Passes the connection state along so the lock work knows whether it was
                // scheduled while online.
                data.putBoolean("update_via_api", connected);
                data.putInt("lock_reason", reason);

                Log.i(TAG, "Some of the lock flags is enabled, locking...interval: " + lock.getInterval());
                // The delay is lock.getInterval() in minutes, so an interval of 0 enqueues the
                // lock with no delay.
                WorkUtils.enqueueDelayedRequestWithDataWithoutNetwork("LockDeviceWork", data.build(),
                        lock.getInterval(), TimeUnit.MINUTES, LockDeviceWork.class);
            } else if (connected && lock.getInterval() > 0) {
                Log.i(TAG, "Lock periodic verification enabled every: " +
                        lock.getInterval() + " minutes");
                // Drops any pending lock from an earlier run before switching to periodic status
                // checks.
                WorkUtils.cancelRequest("LockDeviceWork");
                WorkUtils.enqueuePeriodicRequest("CheckLockStatusWork",
                        CheckLockStatusWork.class, lock.getInterval(), TimeUnit.MINUTES);
            } else if (!connected) {
                // disconnect is dereferenced without a null check on this branch. Lock reason 0
                // marks a disconnect lock, and the grace period is counted in days.
                if (disconnect.getLock()) {
                    int period = disconnect.getGraceperiod();
                    Data.Builder builder = new Data.Builder();
                    builder.putInt("DELAY_PERIOD", period);
                    builder.putInt("lock_reason", 0);
                    Log.i(TAG, "Schedule lock device after grace period...");
                    WorkUtils.enqueueDelayedRequestWithDataWithoutNetwork("LockDeviceWork",
                            builder.build(), period, TimeUnit.DAYS, LockDeviceWork.class);
                } else {
                    WorkUtils.cancelRequest("LockDeviceWork");
                }
            }
        } else {
            // No lock config at all removes both periodic checks and any pending lock.
            Log.i(TAG, "No lock periodic verification, cancelling...");
            WorkUtils.cancelRequest("CheckLockStatusWork");
            WorkUtils.cancelRequest("LockDeviceWork");
        }
    }

    private void checkAppsConfigs(AppsConfig apps, MaintenanceData maintenance, AppsConfig offlineAppsData) {
        // App work runs only when apps are enabled with a positive interval; anything else takes
        // the cancel branch.
        if (apps != null && apps.getEnabled() &&
                apps.getInterval() > 0) {
            int interval = apps.getInterval();
            Log.i(TAG, "Apps enabled, interval = " + interval + " enqueuing periodic requests...");
            // The periodic self-update and config work are re-enqueued only on a change, but the
            // maintenance or update scheduling below runs on every successful sync.
            if (hasAppsConfigsChanges(apps, offlineAppsData)) {
                hasConfigChanges = true;
                WorkUtils.enqueuePeriodicRequest("SelfUpdateWork",
                        SelfUpdateWork.class, interval, TimeUnit.HOURS);
                WorkUtils.enqueuePeriodicRequest("AppsConfigsWork",
                        AppsConfigsWork.class, interval, TimeUnit.HOURS);
            }

            Log.i(TAG, "Checking maintenance configurations...");
            // Maintenance applies only when it is enabled and set to include apps; the window
            // times and the apps interval are handed to the maintenance work.
            if (maintenance != null && maintenance.isEnabled() && maintenance.isIncludeApps()) {
                Log.i(TAG, "Enable maintenance: " + maintenance.toString());
                WorkUtils.enqueueRequestWithDataWithoutNetwork("MWork",
                        new Data.Builder()
                                .putString("EXTRA_M_START", maintenance.getStartTime())
                                .putString("EXTRA_M_END", maintenance.getEndTime())
                                .putInt("EXTRA_INTERVAL", interval)
                                .putBoolean("EXTRA_IS_UPDATE_ONLY", apps.isUpdateOnly())
                                .build(),
                        MaintenanceWork.class);

            } else {
                Log.i(TAG, "App install & updates enabled, scheduling periodic verifications...");
                // Without maintenance, any queued maintenance work is dropped and app updates are
                // scheduled directly with the apps interval.
                WorkUtils.cancelRequest("MWork");
                AppsUpdateWork.enqueueRequest(interval, apps.isUpdateOnly(), null, null);
            }
        } else {
            Log.i(TAG, "App install & updates disabled, canceling periodic verifications...");
            WorkUtils.cancelRequest("SelfUpdateWork");
            WorkUtils.cancelRequest("AppsConfigsWork");
            // GetPermissionsWork is enqueued earlier in onSuccess, so disabling apps cancels it in
            // the same run.
            WorkUtils.cancelRequest(GetPermissionsWork.TAG);
            WorkUtils.cancelRequest("MWork");
            AppsUpdateWork.cancelRequest();
        }
    }

    private void checkChannelsConfigs(UiData uiData) {
        // Channels are configured only when the build resource enables the channels API and the
        // bootstrap carries UI data.
        if (DeviceControl.getInstance().getResources().getBoolean(R.bool.has_channels_api) &&
                uiData != null) {
            Log.i(TAG, "Has channels api, configuring...");
            StoreChannelsWork.enqueueRequest("StoreChannelsWork", uiData.getHelpVideos(),
                    uiData.isShowViaChannelsApi());
        }
    }

    private void checkPushNotificationsConfigs(PushNew push, String deviceId) {
        // check if push is enabled on backend
        if (push != null && push.isEnabled()) {
            String platform = push.getPlatform();
            Log.i(TAG, "Push notifications enabled, platform: " + platform);
            // Registration is requested on every successful sync while push is enabled, not only
            // when the push settings change.
            RegisterPushServicesWork.enqueueRequest(platform, deviceId, 0);
        } else {
            // With push disabled or absent, the push connection is recorded as 0 and the keep-open
            // preference is set before asking for an open socket.
            Repository.getInstance().saveConnection(ConnectionInfo.TYPE_PUSH, 0);
            Log.i(TAG, "Push notifications disabled, sending open socket command...");
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(),
                    "PREF_KEEP_OPEN", true);
            Utils.sendOpenSocketCommand(DeviceControl.getInstance(), false);
        }
    }

    private void checkStatusConfigs(int interval, SpeedTest speedTest) {
        // Example: an interval of 15 schedules status sending every 15 minutes along with the
        // speed test settings; 0 or less cancels it.
        if (interval > 0) {
            Log.i(TAG, "Scheduling periodic status sending to " + interval + " minutes");
            GetStatusInfoWork.addSpeedTestConfigs(speedTest);
            WorkUtils.enqueuePeriodicRequest("GetStatusInfoWork",
                    GetStatusInfoWork.class, interval, TimeUnit.MINUTES);
        } else {
            Log.i(TAG, "Disabling status periodic sending. " +
                    "Status will be sent when there is a change in backend.");
            WorkUtils.cancelRequest("GetStatusInfoWork");
        }
    }
}
