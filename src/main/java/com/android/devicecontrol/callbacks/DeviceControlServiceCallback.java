/*
 * Addons use this callback to reach the service that hosts them: to answer remote requests, take
 * screenshots, show toasts, go home or stop the service. DeviceLock holds it as mCallback and
 * checks it for null only in some paths.
 */
package com.android.devicecontrol.callbacks;

import com.android.devicecontrol.model.DeviceStatusRequestId;
import com.android.devicecontrol.model.RemoteRequestCommand;
import com.android.devicecontrol.model.RemoteResponse;
import com.brimevia.services.newapiretrofit.models.AppData;

import java.util.List;

public interface DeviceControlServiceCallback {

    // Network
    void sendDeviceStatus(DeviceStatusRequestId requestId, String socketId);

    void sendDeviceStatus(DeviceStatusRequestId requestId);

    boolean hasServerConnection();

    void goHome();

    void initScreencast(RemoteRequestCommand command);

    // Response
    void sendResponse(int statusCode, String requestId);

    void sendResponse(int statusCode, String requestId, Object response);

    /**
     * DeviceLock sends a RemoteResponse built with code 500 and the request id when the server
     * lock check fails.
     */
    void sendResponse(RemoteResponse response);

    // Power
    void reboot(boolean force, String socketId);

    void doFactoryReset(String socketId);

    void checkOtaUpdate(boolean force);

    // Action
    void uninstallApp(String packageName, String id);

    void triggerVirtualKeypress(int keyCode, String socketId, boolean input);

    void displayOnOff(String socketId, String action);

    void sendLogs(String action, int option);

    /**
     * Same parameters as DeviceLock.lockUnlockDevice(boolean, boolean, int); there, a false
     * updateApi saves the pending flag and reason to preferences and then stops the service.
     */
    void lockUnlockDevice(boolean lock, boolean updateApi, int reason);

    void lockUnlockDevice(String socketId, boolean sendScreenshot);

    /**
     * DeviceLock calls this once the lock status API call ends, on success or error, when asked
     * to.
     */
    void stopService();

    void installApps(List<AppData> payload);

    void checkLockStatus();

    void showLockToast(String message);

    void disconnect();

    void sendDelayedScreenshot(long delay, String socketId, String mediaPlayerId);

    /**
     * After a lock change with a request id, DeviceLock calls this with a delay of 900 when a
     * screenshot is wanted, instead of sending a 200 response.
     */
    void sendDelayedScreenshot(long delay, String socketId);

    void installApp(String bundleName, String id, int storeId, String socketId);

    /**
     * Applies the lock state of the server (receivers, CheckLockStatusWork); the shorter overload is the remote toggle.
     */
    void lockUnlockDevice(String socketId, boolean sendScreenshot, boolean showToast);

    void sendScreenshot(String socketId);

    void sendScreenshot(String socketId, String mediaPlayerId);
}
