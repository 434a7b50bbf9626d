package com.android.devicecontrol.addons;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.model.RemoteResponse;
import com.android.devicecontrol.receivers.DeviceLockManagementReceiver;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.ui.lockScreen.DeviceLockedActivity;
import com.android.devicecontrol.ui.lockScreen.DeviceLockedFragment;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Preferences;
import com.android.devicecontrol.utils.SystemGlobalPreferences;
import com.android.devicecontrol.utils.Utils;
import com.brimevia.services.newapiretrofit.models.Locked;

/**
 * Represents the lock status of the box.
 * <p>
 * While box is locked it will be displayed {@link DeviceLockedFragment} fullscreen to cover all
 * Android UI so that {@link DeviceLock} state can not be aborted.
 */
public class DeviceLock extends Addon {

    /**
     * Key for the persisted lock flag; checkLockStatus reads it and processLockedStatus writes it
     * on every change.
     */
    public static final String PROP_DEVICE_LOCKED = "sys.deviceLocked";
    /**
     * Reason codes sent to the API with a lock; DEFAULT (-1) means no reason is set on the
     * request.
     */
    public static final int GRACE_PERIOD = 0;
    public static final int USB_DEBUG_ENABLED = 1;
    public static final int BOOTLOADER_UNLOCKED = 2;
    public static final int DEVELOPER_MODE_ENABLED = 3;
    public static final int ROOTED = 4;
    public static final int EXTERNAL_APP = 5;
    public static final int DEFAULT = -1;
    private static final int LOCK_STATUS_LOCKED = 1;
    public static final int LOCK_STATUS_UNLOCKED = 0;
    private static final int LOCK_STATUS_UNKNOWN = -1;
    private static final String TAG = "DeviceLock";
    private final Hardware mHardware;
    private DeviceLockManagementReceiver mDeviceLockManagementReceiver;
    /**
     * Stays UNKNOWN until init reads the hardware, so the hardware is queried only on the first
     * init.
     */
    private int mLocked = LOCK_STATUS_UNKNOWN;

    public DeviceLock(final DeviceControlServiceCallback callback, final Hardware hardware) {
        super(callback);
        this.mHardware = hardware;
    }

    @Override
    public Addon init() {
        // A repeated init keeps the in-memory status and skips the hardware read.
        if (mLocked == LOCK_STATUS_UNKNOWN) {

            mLocked = mHardware.getBoxLockedStatus();

            Log.d(TAG, "[onCreate] Initial locked status: " + mLocked);
            // The saved preference can only force the status to locked, overriding an unlocked
            // hardware value.
            checkLockStatus();
        }

        // Registered on every init call; destroy unregisters the instance stored here.
        mDeviceLockManagementReceiver = (DeviceLockManagementReceiver) new DeviceLockManagementReceiver(mCallback, mHandler).register();

        return this;
    }

    public void checkLockStatus() {
        // A false or missing preference leaves the hardware value as it is.
        if (Preferences.getBooleanPreference(PROP_DEVICE_LOCKED, false)) {
            mLocked = LOCK_STATUS_LOCKED;
            processLockedStatus(null, false);
        }
    }

    @Override
    public void destroy() {
        mDeviceLockManagementReceiver.unregister();
    }

    /**
     * Send the opposite lock status to the API and update locally
     *
     * @param requestId The remote action id
     * @param sendScreenshot true if a screenshot supposed to be send
     * @param showNotification show toast with lock status
     */
    public void lockUnlockDevice(String requestId, boolean sendScreenshot, boolean showNotification) {

        // Any value other than UNLOCKED becomes UNLOCKED, so LOCKED (1) and UNKNOWN (-1) both
        // toggle to 0, and only 0 toggles to 1.
        mLocked = mLocked == LOCK_STATUS_UNLOCKED ? LOCK_STATUS_LOCKED : LOCK_STATUS_UNLOCKED;
        Log.i(TAG, "lockUnlockDevice change to lock: " + mLocked + " update api: " + true);

        setBoxLockedStatus(mLocked, requestId, sendScreenshot, showNotification);
        // Sends no reason and keeps the service running, unlike the reason-based overload.
        updateLockStatusViaApi(mLocked == LOCK_STATUS_LOCKED, DEFAULT, false);
    }

    /**
     * Send a new lock status to the API and update locally
     *
     * @param lock if the device is supposed locked
     * @param updateApi if the lock status is supposed to update the api
     * @param reason the reason to lock the device
     */
    public void lockUnlockDevice(boolean lock, boolean updateApi, int reason) {
        mLocked = lock ? LOCK_STATUS_LOCKED : LOCK_STATUS_UNLOCKED;
        Log.i(TAG, "lockUnlockDevice change to lock: " + mLocked + " update api: " + updateApi);

        // The local state changes first, whether or not the API is reached.
        setBoxLockedStatus(mLocked, null, false, false);

        if (updateApi) {
            updateLockStatusViaApi(lock, reason, true);
        } else {
            Log.i(TAG, "This will be updated later as soon as network is connected...");
            // The flag and reason are saved so the API can be updated once the network is back;
            // the service then stops without any request.
            Preferences.saveBooleanPreference("update_lock_api", true);
            Preferences.saveIntPreference("lock_reason", reason);
            mCallback.stopService();
        }
    }

    private void updateLockStatusViaApi(final boolean lock, int reason, final boolean stopService) {
        final Locked lockedSend = new Locked();
        lockedSend.setIsLocked(lock);
        if(reason != DEFAULT) {
            lockedSend.setReason(reason);
        }
        // Both outcomes clear the pending flag, so a failed request is not marked for resending.
        Repository.getInstance().setLockStatus(lockedSend, new IRepositoryResponse() {
            @Override
            public void onSuccess(Object response) {
                Preferences.saveBooleanPreference("update_lock_api", false);
                if (stopService && null != mCallback) {
                    mCallback.stopService();
                }
            }

            @Override
            public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                Preferences.saveBooleanPreference("update_lock_api", false);
                if (stopService && null != mCallback) {
                    mCallback.stopService();
                }
            }
        });
    }

    /**
     * Device is locked/unlocked only if it matches with one in server, otherwise inconsistency will
     * exist hence this function is used.
     *
     * @param requestId The remote action id
     * @param sendScreenshot true if a screenshot supposed to be send
     * @param showNotification show toast with lock status
     *
     */
    public void lockUnlockAfterChecking(final String requestId, final boolean sendScreenshot, final boolean showNotification) {
        // With no callback, neither the server is asked nor a response sent.
        if (null == mCallback) {
            return;
        }

        Log.i(TAG, "Checking lock status...");
        Repository.getInstance().checkLockStatus(new IRepositoryResponse() {
            @Override
            public void onSuccess(final Object response) {
                Locked locked = (Locked) response;

                Log.i(TAG, "Success, changing to current status: " + locked.toString());
                // The server value is applied as it is rather than toggled, keeping local and
                // server state equal.
                mLocked = locked.getIsLocked() ? LOCK_STATUS_LOCKED : LOCK_STATUS_UNLOCKED;

                setBoxLockedStatus(mLocked, requestId, sendScreenshot, showNotification);
            }

            @Override
            public void onError(final com.brimevia.services.newapiretrofit.models.Error error) {
                Log.e(TAG, "Error on api request");
                // Reports failure for the remote action with status 500.
                mCallback.sendResponse(new RemoteResponse(500, requestId));
            }
        });
    }

    /**
     * Stores the given lock status in the hardware and applies it
     *
     * @param lockStatus lock status value
     * @param requestId The remote action id
     * @param sendScreenshot true if a screenshot supposed to be send
     * @param showNotification show toast with lock status
     */
    private void setBoxLockedStatus(int lockStatus, final String requestId, final boolean sendScreenshot, final boolean showNotification) {
        // Overwrites the in-memory status before the hardware and UI are updated.
        mLocked = lockStatus;

        Log.i(TAG, "[setBoxLockedStatus] Received a new lock status: " + mLocked);

        mHardware.setBoxLockedStatus(mLocked);

        processLockedStatus(requestId, sendScreenshot);

        // The toast is shown only for remote requests that asked for it.
        if (requestId != null && showNotification) {

            //Show message
            StringBuilder message = new StringBuilder();

            if (mLocked == LOCK_STATUS_LOCKED) {
                message.append("LOCK");
            } else {
                message.append("UNLOCK");
            }

            message.append(" DEVICE");

            mCallback.showLockToast(message.toString());
        }
    }

    /**
     * Locks or unlocks the device.
     * <p>
     * If the device becomes locked we will then show the fullscreen lock screen
     * {@link DeviceLockedFragment} that covers all Android UI in order to prevent user to abort
     * {@link DeviceLock} state.
     */
    private void processLockedStatus(final String requestId, final boolean sendScreenshot) {
        Log.i(TAG, "[processLockedStatus] mLocked= " + mLocked);
        if (mLocked == LOCK_STATUS_LOCKED) {
            // Written before the lock UI is shown, so checkLockStatus re-locks after a restart.
            Preferences.saveBooleanPreference(PROP_DEVICE_LOCKED, true);
            // Blocks the calling thread for 500 ms before the UI changes.
            doSleep();

            // if we are not already showing lock screen
            if (!DeviceLockedFragment.isShowing()) {
                Log.d(TAG, "[processLockedStatus] Showing the locked UI");
                Utils.bringApplicationToFront(DeviceControl.getInstance(), DeviceLockedActivity.class);
            }
        } else {
            Preferences.saveBooleanPreference(PROP_DEVICE_LOCKED, false);
            doSleep();
            // if we are already showing lock screen
            if (DeviceLockedFragment.isShowing()) {
                Log.d(TAG, "[processLockedStatus] The device is no more locked, going back home");
                mCallback.goHome();
            }
        }

        Log.i(TAG, "[processLockedStatus] Is device locked= " + Preferences.getBooleanPreference(PROP_DEVICE_LOCKED, false));

        // Only remote requests get a reply: a screenshot after 900 ms, or a 200 response.
        if (requestId != null) {
            if (sendScreenshot) {
                mCallback.sendDelayedScreenshot(900, requestId);
            } else {
                // Notify server the locking was successful.
                mCallback.sendResponse(200, requestId);
            }
        }
    }

    private void doSleep() {
        Utils.doSleep(500L);
    }

    private void disableKeys(boolean disableKeys) {
        SystemGlobalPreferences.setDisableKeyEvents(disableKeys);
    }
}
