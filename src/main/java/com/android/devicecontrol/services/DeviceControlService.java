package com.android.devicecontrol.services;

import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.devicecontrol.R;
import com.android.devicecontrol.addons.AndroidSystem;
import com.android.devicecontrol.addons.App;
import com.android.devicecontrol.addons.DeviceLock;
import com.android.devicecontrol.addons.Hardware;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.model.DeviceStatusRequestId;
import com.android.devicecontrol.model.RemotePushCommand;
import com.android.devicecontrol.model.RemoteRequestCommand;
import com.android.devicecontrol.model.RemoteResetCommand;
import com.android.devicecontrol.model.RemoteResponse;
import com.android.devicecontrol.receivers.DisplayStatusReceiver;
import com.android.devicecontrol.receivers.SendStatusReceiver;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.server.IServerConnection;
import com.android.devicecontrol.server.IServerConnectionCallback;
import com.android.devicecontrol.server.socketio.SocketIoServerConnectionImpl;
import com.android.devicecontrol.utils.CaptureScreenshot;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.StatusUtils;
import com.brimevia.services.SocketIoServices;
import com.brimevia.services.newapiretrofit.WBCRetroService2;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * The device control service: owns the addons (App, DeviceLock, Hardware, AndroidSystem) and the
 * runtime receivers, carries out the start actions the works, receivers and screens send, and keeps
 * the remote assistance socket, answering each remote command it receives.
 * <p>
 * Everything runs on one worker thread, so actions are carried out in the order they arrive.
 */
public class DeviceControlService extends Service implements DeviceControlServiceCallback, IServerConnectionCallback {

    private static final String TAG = "DeviceControlService";

    /**
     * Remote action types (remote_action_type) of socket and push commands. 25 and 26 open and
     * close the socket (utils/Utils); the extra_content of a command carries its argument.
     */
    public static final int ACTION_REBOOT = 1;               // extra "true" forces it now
    public static final int ACTION_RESET = 2;                // reset_type SOFT_RESET reboots, FULL_RESET factory resets
    public static final int ACTION_KEY_PRESS = 3;            // extra: key code
    public static final int ACTION_DISPLAY_ON_OFF = 4;       // extra: "on" or "off"
    public static final int ACTION_SCREENSHOT = 5;
    public static final int ACTION_SCREENCAST = 6;           // extra: media player id
    public static final int ACTION_DEVICE_STATUS = 7;
    public static final int ACTION_LOGS = 8;                 // extra: number of last lines, all if absent
    public static final int ACTION_INSTALL_APP = 9;          // extra: package name from the backend's app list
    public static final int ACTION_UNINSTALL_APP = 10;       // extra: package name
    public static final int ACTION_LOCK_UNLOCK = 11;         // toggles; extra "true" answers with a screenshot
    public static final int ACTION_OTA_CHECK = 12;           // extra "true" forces it
    public static final int ACTION_GO_HOME = 13;
    public static final int ACTION_OPEN_SOCKET = 25;
    public static final int ACTION_CLOSE_SOCKET = 26;

    /**
     * How long a socket opened with EXTRA_ACTIVATE_COUNTDOWN stays open unless kept open.
     */
    private static final long SOCKET_COUNTDOWN_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Wait before the screenshot that answers a key press or go home, so it is taken after the
     * screen has changed.
     */
    private static final long SCREENSHOT_DELAY_MILLIS = 900;

    /**
     * Static so that isSocketConnected answers without a running instance.
     */
    private static volatile IServerConnection sServerConnection;

    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Hardware mHardware;
    private AndroidSystem mAndroidSystem;
    private DeviceLock mDeviceLock;
    private App mApp;
    private SendStatusReceiver mSendStatusReceiver;
    private DisplayStatusReceiver mDisplayStatusReceiver;
    /**
     * One instance, so removeCallbacks cancels exactly the countdown that postDelayed scheduled.
     */
    private final Runnable mCloseSocketRunnable = this::closeSocket;

    public static Intent newIntent(Context context) {
        return new Intent(context, DeviceControlService.class);
    }

    public static boolean isSocketConnected() {
        // Read once, so a concurrent reset to null cannot fall between the check and the call.
        IServerConnection connection = sServerConnection;
        return connection != null && connection.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[onCreate]");
        mWorkerThread = new HandlerThread("DeviceControlWorker");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        // Built on the worker thread, so the addons' handlers and receivers run there.
        mWorkerHandler.post(() -> {
            mHardware = (Hardware) new Hardware(this).init();
            mAndroidSystem = (AndroidSystem) new AndroidSystem(this).init();
            mDeviceLock = (DeviceLock) new DeviceLock(this, mHardware).init();
            mApp = (App) new App(this, mWorkerHandler).init();
            mSendStatusReceiver = (SendStatusReceiver) new SendStatusReceiver(this, mWorkerHandler).register();
            mDisplayStatusReceiver = (DisplayStatusReceiver) new DisplayStatusReceiver(this, mWorkerHandler).register();
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Log.i(TAG, "[onStartCommand] " + intent.getAction());
            // Posted after the init posted in onCreate, so the addons exist when the action runs.
            // A null intent or action is ignored.
            mWorkerHandler.post(() -> handleAction(intent));
        }
        // After being killed the service is restarted with a null intent, which is ignored above.
        return START_STICKY;
    }

    private void handleAction(Intent intent) {
        switch (intent.getAction()) {
            case "INSTALL_OR_UPDATE_APPS":
            case "SELF_UPDATE":
                // Both actions carry the list in the same extra; a missing or empty list does
                // nothing.
                List<AppData> apps = intent.getParcelableArrayListExtra("EXTRA_APK_URL");
                if (apps != null && !apps.isEmpty()) {
                    installApps(apps);
                }
                break;
            case "CHANGE_LOCK_STATUS":
                // Applies the server's lock state with no socket answer, screenshot or toast.
                lockUnlockDevice(null, false, false);
                break;
            case "LOCK_UNLOCK_DEVICE":
                lockUnlockDevice(intent.getBooleanExtra("EXTRA_LOCK_UNLOCK", false),
                        intent.getBooleanExtra("EXTRA_SEND_LOCK_STATUS", false),
                        intent.getIntExtra("EXTRA_LOCK_REASON", DeviceLock.DEFAULT));
                break;
            case "START_RA":
                RemotePushCommand command = intent.getParcelableExtra("EXTRA_RECEIVED_NOTIFICATION");
                if (command != null) {
                    startRemoteAssistance(command, intent.getBooleanExtra("EXTRA_ACTIVATE_COUNTDOWN", false));
                }
                break;
            default:
                Log.i(TAG, "Unknown action " + intent.getAction());
        }
    }

    /**
     * 25 opens the socket, for SOCKET_COUNTDOWN_MILLIS only when the countdown is asked for; 26
     * closes it unless PREF_KEEP_OPEN; any other push is a remote command, carried out once the
     * socket is opened for its answer.
     */
    private void startRemoteAssistance(RemotePushCommand command, boolean activateCountdown) {
        Log.i(TAG, "[startRemoteAssistance] " + command + " countdown: " + activateCountdown);
        // Handled before openSocket, so a close never opens a connection first.
        if (command.getActionType() == ACTION_CLOSE_SOCKET) {
            closeSocket();
            return;
        }
        openSocket();
        if (command.getActionType() == ACTION_OPEN_SOCKET) {
            PreferenceUtils.saveBoolean(this, "PREF_SOCKET_IS_OPEN", true);
            // Each open cancels a pending countdown; a new one starts only when asked, otherwise
            // the socket stays open until a close.
            mWorkerHandler.removeCallbacks(mCloseSocketRunnable);
            if (activateCountdown) {
                mWorkerHandler.postDelayed(mCloseSocketRunnable, SOCKET_COUNTDOWN_MILLIS);
            }
        } else {
            // If openSocket failed, sServerConnection stays null: the command still runs but
            // sendResponse drops its answer.
            executeRemoteCommand(command);
        }
    }

    private void openSocket() {
        // One connection for the process; later opens reuse it and only call connect again.
        if (sServerConnection == null) {
            try {
                SocketIoServices services = SocketIoServices.getInstance(this);
                SocketIoServerConnectionImpl connection = new SocketIoServerConnectionImpl(this,
                        services.getSocketClient(services.generateAuthToken()));
                connection.setCallback(this);
                connection.onCreate();
                sServerConnection = connection;
            } catch (URISyntaxException e) {
                Log.e(TAG, "[openSocket] Invalid socket URL: " + e.getMessage());
                sendSocketFailure(e.getMessage());
                // sServerConnection stays null, so the next open tries to build the connection
                // again.
                return;
            }
        }
        sServerConnection.connect();
    }

    private void closeSocket() {
        // PREF_KEEP_OPEN overrides both the countdown and an explicit close; the countdown is not
        // rescheduled.
        if (PreferenceUtils.getBoolean(this, "PREF_KEEP_OPEN")) {
            Log.i(TAG, "[closeSocket] The socket is kept open");
            return;
        }
        // Cancels the countdown, so an explicit close does not run a second close later.
        mWorkerHandler.removeCallbacks(mCloseSocketRunnable);
        PreferenceUtils.saveBoolean(this, "PREF_SOCKET_IS_OPEN", false);
        disconnect();
    }

    private void sendSocketFailure(String message) {
        ErrorFailure failure = new ErrorFailure();
        failure.setErrorCode(IServerConnection.STATUS_FAILED);
        failure.setErrorData(message);
        Repository.getInstance().sendSocketFailure(failure);
    }

    // IServerConnectionCallback

    @Override
    public void onConnected() {
        Log.i(TAG, "[onConnected]");
        Repository.getInstance().setSocketStatus(IServerConnection.STATUS_OPEN);
    }

    @Override
    public void onConnectError(String message) {
        Log.e(TAG, "[onConnectError] " + message);
        Repository.getInstance().setSocketStatus(IServerConnection.STATUS_FAILED);
        sendSocketFailure(message);
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "[onDisconnected]");
        Repository.getInstance().setSocketStatus(IServerConnection.STATUS_CLOSED);
    }

    @Override
    public void onReceivedRemoteCommand(RemoteRequestCommand remoteRequestCommand) {
        // The callback may arrive on another thread; posting keeps remote commands in order with
        // the start actions.
        mWorkerHandler.post(() -> executeRemoteCommand(remoteRequestCommand));
    }

    /**
     * Carries out the command its action type names. The actions answer with their own result; an
     * unknown type gets ERROR_NOT_FOUND and an unreadable argument ERROR.
     */
    private void executeRemoteCommand(RemoteRequestCommand command) {
        Log.i(TAG, "[executeRemoteCommand] " + command);
        String id = command.getRemoteActionId();
        String extra = command.getExtra();
        try {
            switch (command.getActionType()) {
                case ACTION_REBOOT:
                    reboot(Boolean.parseBoolean(extra), id);
                    break;
                case ACTION_RESET:
                    if (command.getResetType() == RemoteResetCommand.FULL_RESET) {
                        doFactoryReset(id);
                    } else {
                        reboot(true, id);
                    }
                    break;
                case ACTION_KEY_PRESS:
                    // A missing or non-numeric key code throws NumberFormatException and is
                    // answered ERROR below.
                    triggerVirtualKeypress(Integer.parseInt(extra), id, true);
                    break;
                case ACTION_DISPLAY_ON_OFF:
                    displayOnOff(id, extra);
                    break;
                case ACTION_SCREENSHOT:
                    sendScreenshot(id);
                    break;
                case ACTION_SCREENCAST:
                    initScreencast(command);
                    break;
                case ACTION_DEVICE_STATUS:
                    sendDeviceStatus(DeviceStatusRequestId.SOCKET_COMMAND_RECEIVED, id);
                    break;
                case ACTION_LOGS:
                    // No extra, "0" or a negative number upload the whole buffer.
                    sendLogs(id, extra == null ? 0 : Integer.parseInt(extra));
                    break;
                case ACTION_INSTALL_APP:
                    // Matches by package name only; the store id 0 is just logged.
                    installApp(extra, null, 0, id);
                    break;
                case ACTION_UNINSTALL_APP:
                    uninstallApp(extra, id);
                    break;
                case ACTION_LOCK_UNLOCK:
                    lockUnlockDevice(id, Boolean.parseBoolean(extra));
                    break;
                case ACTION_OTA_CHECK:
                    checkOtaUpdate(Boolean.parseBoolean(extra));
                    // SUCCESS means the broadcast was sent, not that the check finished.
                    sendResponse(RemoteResponse.SUCCESS, id);
                    break;
                case ACTION_GO_HOME:
                    goHome();
                    // The answer is the screenshot taken 900 ms later.
                    sendDelayedScreenshot(SCREENSHOT_DELAY_MILLIS, id);
                    break;
                case ACTION_OPEN_SOCKET:
                    sendResponse(RemoteResponse.SUCCESS, id);
                    break;
                case ACTION_CLOSE_SOCKET:
                    // Answered before closing, while the connection still exists. With
                    // PREF_KEEP_OPEN closeSocket does nothing.
                    sendResponse(RemoteResponse.SUCCESS, id);
                    closeSocket();
                    break;
                default:
                    Log.i(TAG, "Unknown remote action type " + command.getActionType());
                    sendResponse(RemoteResponse.ERROR_NOT_FOUND, id);
            }
        } catch (NumberFormatException e) {
            // Only an unparsable argument is caught here; the response names the argument.
            RemoteResponse response = new RemoteResponse(RemoteResponse.ERROR, id);
            response.setErrorMessage("Invalid argument: " + extra);
            sendResponse(response);
        }
    }

    // DeviceControlServiceCallback

    @Override
    public void sendDeviceStatus(DeviceStatusRequestId requestId, String socketId) {
        Log.i(TAG, "[sendDeviceStatus] " + requestId);
        // Reads mHardware and mAndroidSystem, so it needs the addons that onCreate posts.
        Status status = StatusUtils.preLoadInfoStatus(this, mHardware.getCurrentResolution(), mAndroidSystem,
                Repository.getInstance().loadOfflineBootstrap().getConfigs().getRemote(),
                mHardware.isHdmiCablePlugged(), true, mHardware.isHdmiCecOn());
        Repository.getInstance().sendStatusInfo(status);
        // A poll only reaches the backend; the socket gets the status only for a command that has
        // an id.
        if (requestId == DeviceStatusRequestId.SOCKET_COMMAND_RECEIVED && socketId != null) {
            RemoteResponse response = new RemoteResponse(RemoteResponse.SUCCESS, socketId);
            response.setStatusPayload(status);
            sendResponse(response);
        }
    }

    @Override
    public void sendDeviceStatus(DeviceStatusRequestId requestId) {
        sendDeviceStatus(requestId, null);
    }

    @Override
    public boolean hasServerConnection() {
        return isSocketConnected();
    }

    @Override
    public void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required to start an activity from a service.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    /**
     * A screencast frame: a screenshot for the media player named in the command's extra.
     */
    @Override
    public void initScreencast(RemoteRequestCommand command) {
        sendScreenshot(command.getRemoteActionId(), command.getExtra());
    }

    @Override
    public void sendResponse(int statusCode, String requestId) {
        sendResponse(new RemoteResponse(statusCode, requestId));
    }

    @Override
    public void sendResponse(int statusCode, String requestId, Object response) {
        sendResponse(new RemoteResponse(statusCode, requestId, response));
    }

    /**
     * Only remote requests are answered: a response without a remote action id, or with no socket,
     * is dropped.
     */
    @Override
    public void sendResponse(RemoteResponse response) {
        IServerConnection connection = sServerConnection;
        // Local actions pass a null id, so every action can call sendResponse without checking
        // where it came from.
        if (response.getRemoteActionId() == null || connection == null) {
            Log.i(TAG, "[sendResponse] Not sent: " + response);
            return;
        }
        Log.i(TAG, "[sendResponse] " + response);
        connection.sendResponse(response);
    }

    /**
     * Reboots now when forced or while the display is off; otherwise once the display turns off.
     */
    @Override
    public void reboot(boolean force, String socketId) {
        // Answered first, since after the reboot nothing can answer.
        sendResponse(RemoteResponse.SUCCESS, socketId);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the display off the box reboots at once; otherwise the reboot waits for the next
        // display-off.
        if (force || !powerManager.isInteractive()) {
            Log.i(TAG, "[reboot] Rebooting...");
            powerManager.reboot(null);
        } else {
            Log.i(TAG, "[reboot] Rebooting when the display turns off");
            mDisplayStatusReceiver.addListener(new DisplayStatusReceiver.Listener() {
                @Override
                public void onDisplayOn() {
                }

                @Override
                public void onDisplayOff() {
                    powerManager.reboot(null);
                }
            });
        }
    }

    @Override
    public void doFactoryReset(String socketId) {
        sendResponse(RemoteResponse.SUCCESS, socketId);
        Log.i(TAG, "[doFactoryReset] Requesting factory reset...");
        Intent intent = new Intent("android.intent.action.FACTORY_RESET");
        // Addressed to the android package, so only the system receives it.
        intent.setPackage("android");
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("android.intent.extra.REASON", "Remote reset");
        sendBroadcast(intent);
    }

    /**
     * Asks the OTA app to check for an update now, as BootReceiver asks it to schedule its checks.
     */
    @Override
    public void checkOtaUpdate(boolean force) {
        Intent intent = new Intent("com.android.devicecontrol.TRIGGER_OTA_UPDATE");
        intent.setPackage(getString(R.string.update_app_package));
        // false: one check now, not the scheduling of periodic checks.
        intent.putExtra("EXTRA_SCHEDULE_PERIODIC_VERIFICATION", false);
        intent.putExtra("EXTRA_FORCE_UPDATE", force);
        // Only receivers holding this permission get the broadcast.
        sendBroadcast(intent, "com.android.devicecontrol.TRIGGER_OTA_UPDATE");
    }

    @Override
    public void uninstallApp(String packageName, String id) {
        mApp.uninstall(packageName, id);
    }

    /**
     * The input shell command injects the key as a system app may; otherwise Instrumentation does.
     * A remote request is answered with a screenshot of the result.
     */
    @Override
    public void triggerVirtualKeypress(int keyCode, String socketId, boolean input) {
        Log.i(TAG, "[triggerVirtualKeypress] " + keyCode);
        if (input) {
            // Run through exec without a shell; the key code is an int, so the command is always
            // "input keyevent" and a number.
            AndroidSystem.executeSystemCommand("input keyevent " + keyCode);
        } else {
            // sendKeyDownUpSync may not run on the main thread; here it runs on the worker.
            new Instrumentation().sendKeyDownUpSync(keyCode);
        }
        if (socketId != null) {
            sendDelayedScreenshot(SCREENSHOT_DELAY_MILLIS, socketId);
        }
    }

    @Override
    public void displayOnOff(String socketId, String action) {
        // Anything but "on", case ignored and null included, puts the display to sleep. A null id
        // means no screenshot; the answer is a plain SUCCESS.
        triggerVirtualKeypress("on".equalsIgnoreCase(action) ? KeyEvent.KEYCODE_WAKEUP : KeyEvent.KEYCODE_SLEEP, null, true);
        sendResponse(RemoteResponse.SUCCESS, socketId);
    }

    /**
     * Uploads the logcat buffer (its last option lines when option is positive) and answers the
     * remote action.
     */
    @Override
    public void sendLogs(String action, int option) {
        // -d dumps and exits, so the read ends; e.g. option 200 runs "logcat -d -t 200".
        List<String> lines = AndroidSystem.executeSystemCommand(option > 0 ? "logcat -d -t " + option : "logcat -d");
        File file = new File(getCacheDir(), "logs.txt");
        try {
            // Each call overwrites logs.txt; the upload observer deletes it afterwards.
            FileUtils.writeLines(file, lines);
        } catch (IOException e) {
            sendFailure(action, "Cannot write logs: " + e.getMessage());
            return;
        }
        // Uploaded on the io scheduler; the observer answers without an image.
        WBCRetroService2.getInstance(this).uploadFile(Schedulers.io(), file, uploadObserver(file, action, null, false));
    }

    @Override
    public void lockUnlockDevice(boolean lock, boolean updateApi, int reason) {
        mDeviceLock.lockUnlockDevice(lock, updateApi, reason);
    }

    /**
     * Remote toggle of the lock, with the lock toast.
     */
    @Override
    public void lockUnlockDevice(String socketId, boolean sendScreenshot) {
        mDeviceLock.lockUnlockDevice(socketId, sendScreenshot, true);
    }

    /**
     * Stops unless remote assistance keeps the socket open.
     */
    @Override
    public void stopService() {
        // While the socket is connected or kept open the service keeps running, so remote commands
        // still arrive.
        if (PreferenceUtils.getBoolean(this, "PREF_KEEP_OPEN") || isSocketConnected()) {
            Log.i(TAG, "[stopService] Remote assistance is open, keep running");
            return;
        }
        Log.i(TAG, "[stopService] Stopping...");
        stopSelf();
    }

    @Override
    public void installApps(List<AppData> payload) {
        mApp.installOrUpdate(payload);
    }

    @Override
    public void checkLockStatus() {
        mDeviceLock.checkLockStatus();
    }

    @Override
    public void showLockToast(String message) {
        // Posted to the main thread, where the toast is shown.
        mMainHandler.post(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void disconnect() {
        IServerConnection connection = sServerConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void sendDelayedScreenshot(long delay, String socketId, String mediaPlayerId) {
        // Posted to the worker, so the capture runs after the actions queued before it.
        mWorkerHandler.postDelayed(() -> sendScreenshot(socketId, mediaPlayerId), delay);
    }

    @Override
    public void sendDelayedScreenshot(long delay, String socketId) {
        sendDelayedScreenshot(delay, socketId, null);
    }

    /**
     * Installs the app of the backend's app list whose package is bundleName or whose id is id.
     */
    @Override
    public void installApp(String bundleName, String id, int storeId, String socketId) {
        Log.i(TAG, "[installApp] " + bundleName + " id: " + id + " store: " + storeId);
        Repository.getInstance().checkAppsToInstallOrUpdate(new IRepositoryResponse() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    // The first app whose package or id matches is installed; the rest are
                    // ignored.
                    for (AppData app : (List<AppData>) response) {
                        if ((bundleName != null && bundleName.equals(app.getPackageName())) || (id != null && id.equals(app.getId()))) {
                            mApp.install(app.getApkPath(), app.getPackageName(), app.getFileSize(), socketId);
                            return;
                        }
                    }
                }
                // No match or a null list is answered ERROR_INTERNAL.
                sendFailure(socketId, "No app " + bundleName + " to install");
            }

            @Override
            public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                // error is null with no network, so the message then reads "null".
                sendFailure(socketId, "Cannot load the apps: " + error);
            }
        });
    }

    /**
     * Lock change asked by a receiver or a work: the state of the server is applied, so the local
     * state follows it.
     */
    @Override
    public void lockUnlockDevice(String socketId, boolean sendScreenshot, boolean showToast) {
        mDeviceLock.lockUnlockAfterChecking(socketId, sendScreenshot, showToast);
    }

    @Override
    public void sendScreenshot(String socketId) {
        sendScreenshot(socketId, null);
    }

    /**
     * Captures the screen, uploads it and answers with the upload's answer as image; the media
     * player id, if any, goes back as extra.
     */
    @Override
    public void sendScreenshot(String socketId, String mediaPlayerId) {
        // null when the screen could not be captured.
        byte[] screenshot = new CaptureScreenshot(this).getScreenshot();
        if (screenshot == null) {
            sendFailure(socketId, "Screenshot not available");
            return;
        }
        // The same name each time; the upload observer deletes the file.
        File file = new File(getCacheDir(), "screenshot.jpg");
        try {
            FileUtils.writeByteArrayToFile(file, screenshot);
        } catch (IOException e) {
            sendFailure(socketId, "Cannot write screenshot: " + e.getMessage());
            return;
        }
        WBCRetroService2.getInstance(this).uploadScreenshot(Schedulers.io(), file, uploadObserver(file, socketId, mediaPlayerId, true));
    }

    private SingleObserver<ResponseBody> uploadObserver(File file, String socketId, Object extra, boolean isImage) {
        return new SingleObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(ResponseBody body) {
                // Deleted on success and on error, so no upload file stays in the cache.
                FileUtils.deleteQuietly(file);
                RemoteResponse response = new RemoteResponse(RemoteResponse.SUCCESS, socketId, extra);
                try {
                    if (isImage) {
                        // The upload's answer body becomes the image; if it cannot be read, the
                        // response still goes as SUCCESS without one.
                        response.setImage(body.string());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Cannot read upload answer: " + e.getMessage());
                }
                sendResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                FileUtils.deleteQuietly(file);
                sendFailure(socketId, "Upload failed: " + e.getMessage());
            }
        };
    }

    /**
     * Sent as ERROR_INTERNAL with the message; dropped like any response when socketId is null.
     */
    private void sendFailure(String socketId, String message) {
        Log.e(TAG, message);
        RemoteResponse response = new RemoteResponse(RemoteResponse.ERROR_INTERNAL, socketId);
        response.setErrorMessage(message);
        sendResponse(response);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[onDestroy]");
        // Posted so teardown runs after the queued actions, on the thread that created the addons.
        mWorkerHandler.post(() -> {
            if (sServerConnection != null) {
                sServerConnection.onDestroy();
                // Cleared so that a new service instance builds a fresh connection.
                sServerConnection = null;
            }
            mSendStatusReceiver.unregister();
            mDisplayStatusReceiver.unregister();
            mApp.destroy();
            mDeviceLock.destroy();
            mAndroidSystem.destroy();
            mHardware.destroy();
        });
        // quitSafely still runs messages already due, the teardown included, but drops delayed
        // ones such as the countdown and pending screenshots.
        mWorkerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
