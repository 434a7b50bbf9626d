package com.android.devicecontrol.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.addons.App;
import com.android.devicecontrol.addons.DeviceLock;
import com.android.devicecontrol.model.RemotePushCommand;
import com.android.devicecontrol.ui.lockScreen.DeviceLockedActivity;
import com.android.devicecontrol.ui.lockScreen.DeviceLockedFragment;
import com.android.devicecontrol.utils.Preferences;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.google.gson.JsonObject;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the service in Robolectric against a local BackendServer; every test starts with a new Host
 * and a handshake already made.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlServiceTest {

    private BackendServer backend;
    private DeviceControl app;
    private ServiceController<DeviceControlService> service;

    @Before
    public void setUp() throws Exception {
        new Host(); // an API 30 box
        app = DeviceControl.getInstance();
        backend = new BackendServer().start();
        // The handshake goes to the backend, so it has to come after start().
        Host.handshake();
    }

    @After
    public void tearDown() {
        // service stays null in a test that never calls start(), so there is nothing to destroy.
        if (service != null) service.destroy();
        backend.stop();
    }

    private void start(Intent intent) {
        // The service is created only once; later calls send another start command to the same
        // instance, as a running service gets each new intent.
        if (service == null) service = Robolectric.buildService(DeviceControlService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    /** Idles the main looper until the condition holds (10 s at most), leaving started activities to look at. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the condition is checked once more at the end,
        // so a hit after the last idle still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private Intent startedActivity() {
        // Peeking leaves the intent queued, so getNextStartedActivity can still take it later.
        return shadowOf(app).peekNextStartedActivity();
    }

    @Test
    public void remoteCommandsAreCarriedOutAndAnswered() throws Exception {
        RemotePushCommand open = new RemotePushCommand();
        open.setActionType(DeviceControlService.ACTION_OPEN_SOCKET);
        // The socket is opened only through a received notification whose action type is
        // ACTION_OPEN_SOCKET.
        start(DeviceControlService.newIntent(app).setAction("START_RA").putExtra("EXTRA_RECEIVED_NOTIFICATION", open));
        assertTrue(backend.socket().awaitConnection(10000));
        // The backend accepting the connection does not yet mean the service counts itself
        // connected, so both are waited for.
        assertTrue(await(DeviceControlService::isSocketConnected));

        String statusId = backend.socket().sendCommand(DeviceControlService.ACTION_DEVICE_STATUS, null);
        JsonObject status = backend.socket().awaitResponse(statusId, 20000);
        assertEquals(200, status.get("code").getAsInt());
        assertTrue(status.get("status_payload").getAsString().contains("identification"));
        // A status command is answered on the socket and also posted over REST to status/set.
        assertNotNull(backend.awaitCall("status/set", 1, 10000));

        String lockId = backend.socket().sendCommand(DeviceControlService.ACTION_LOCK_UNLOCK, null);
        assertEquals(200, backend.socket().awaitResponse(lockId, 10000).get("code").getAsInt());
        assertTrue(Preferences.getBooleanPreference(DeviceLock.PROP_DEVICE_LOCKED, false));
        assertNotNull(backend.awaitCall("lock/set", 1, 10000));

        // 99 is a command type no action handles: it is answered with 404, not dropped.
        String unknownId = backend.socket().sendCommand(99, null);
        assertEquals(404, backend.socket().awaitResponse(unknownId, 10000).get("code").getAsInt());
    }

    @Test
    public void lockShowsTheLockScreenAndUnlockGoesHome() throws Exception {
        start(new Intent(app, DeviceControlService.class).setAction("LOCK_UNLOCK_DEVICE")
                .putExtra("EXTRA_LOCK_UNLOCK", true).putExtra("EXTRA_SEND_LOCK_STATUS", true)
                .putExtra("EXTRA_LOCK_REASON", DeviceLock.ROOTED));
        BackendServer.Call set = backend.awaitCall("lock/set", 1, 10000);
        assertNotNull(set);
        assertTrue(set.json().get("isLocked").getAsBoolean());
        assertEquals(DeviceLock.ROOTED, set.json().get("reason").getAsInt());
        assertTrue(await(() -> startedActivity() != null));
        assertEquals(DeviceLockedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records the started intent, so the activity is built here to get the
        // lock fragment on screen.
        Robolectric.buildActivity(DeviceLockedActivity.class).setup();
        assertTrue(DeviceLockedFragment.isShowing());
        start(new Intent(app, DeviceControlService.class).setAction("LOCK_UNLOCK_DEVICE")
                .putExtra("EXTRA_LOCK_UNLOCK", false).putExtra("EXTRA_SEND_LOCK_STATUS", true));
        // Unlocking ends by starting a home intent, which replaces the lock screen.
        assertTrue(await(() -> startedActivity() != null && startedActivity().hasCategory(Intent.CATEGORY_HOME)));
        assertFalse(Preferences.getBooleanPreference(DeviceLock.PROP_DEVICE_LOCKED, false));
    }

    /** CheckLockStatusWork's action re-checks the lock: the server's state is applied, not toggled. */
    @Test
    public void changeLockStatusAppliesTheServerState() throws Exception {
        // The server and the local flag both say unlocked, so re-checking must change nothing and
        // post no lock/set.
        backend.setData("lock", "{\"isLocked\": false}");
        Preferences.saveBooleanPreference(DeviceLock.PROP_DEVICE_LOCKED, false);
        start(new Intent(app, DeviceControlService.class).setAction("CHANGE_LOCK_STATUS"));
        assertNotNull(backend.awaitCall("lock", 1, 10000));
        // Gives a wrong toggle time to show up before its absence is asserted.
        Thread.sleep(1500);
        assertFalse(Preferences.getBooleanPreference(DeviceLock.PROP_DEVICE_LOCKED, false));
        assertTrue(backend.calls("lock/set").isEmpty());
    }

    @Test
    public void installDownloadsIntoASessionAndReportsABrokenUrl() throws Exception {
        // The first four bytes of a zip file, enough for the download to be written into an
        // install session.
        Files.write(new File(backend.filesDir(), "tv.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        ArrayList<AppData> apps = new ArrayList<>();
        apps.add(app("1", "com.example.tv", BackendServer.fileUrl("tv.apk")));
        // The malformed scheme makes the download fail; it is reported with ERROR_DOWNLOADING and
        // the URL in the body.
        apps.add(app("2", "com.example.broken", "htp:/broken"));
        start(new Intent(app, DeviceControlService.class).setAction("INSTALL_OR_UPDATE_APPS").putExtra("EXTRA_APK_URL", apps));

        // A session appears only after the file was downloaded and written into it.
        assertTrue(await(() -> !app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty()));
        PackageInstaller.SessionInfo session = app.getPackageManager().getPackageInstaller().getAllSessions().get(0);
        assertEquals("com.example.tv", session.getAppPackageName());
        // 1000 ms is enough: the session above already needed the file to be fetched.
        assertNotNull(backend.awaitCall("files/tv.apk", 1, 1000));

        assertNotNull(backend.awaitCall("failure/install", 1, 10000));
        assertTrue(backend.calls("failure/install").stream().anyMatch(c ->
                c.json().get("errorCode").getAsInt() == App.ERROR_DOWNLOADING && c.body.contains("htp:/broken")));
    }

    /** Each app of a list is reported with its own data. */
    @Test
    public void aListReportsEachAppWithItsOwnData() throws Exception {
        ArrayList<AppData> apps = new ArrayList<>();
        apps.add(app("1", "com.example.broken", "htp:/broken"));
        // An empty URL fails too, so two failures are awaited; each must carry its own app's
        // package and URL.
        apps.add(app("2", "com.example.empty", ""));
        start(new Intent(app, DeviceControlService.class).setAction("INSTALL_OR_UPDATE_APPS").putExtra("EXTRA_APK_URL", apps));
        assertNotNull(backend.awaitCall("failure/install", 2, 10000));
        assertTrue(backend.calls("failure/install").stream().anyMatch(c ->
                c.body.contains("htp:/broken") && c.body.contains("com.example.broken")));
    }

    /** A download that ends before the install thread waits for it is installed all the same. */
    @Test
    public void aFastDownloadIsInstalled() throws Exception {
        Files.write(new File(backend.filesDir(), "tv.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        service = Robolectric.buildService(DeviceControlService.class).create();
        // mApp is set after create; it has to exist before its download manager can be replaced.
        assertTrue(await(() -> ReflectionHelpers.getField(service.get(), "mApp") != null));
        // The download ends, and its listener runs, before add returns.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service.get(), "mApp"), "mThinDownloadManager", new ThinDownloadManager() {
            @Override
            public int add(DownloadRequest request) {
                int id = super.add(request);
                try {
                    // Holding add for 3 s lets the download end and its listener run before the
                    // install thread starts to wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return id;
            }
        });
        ArrayList<AppData> apps = new ArrayList<>();
        apps.add(app("1", "com.example.tv", BackendServer.fileUrl("tv.apk")));
        start(new Intent(app, DeviceControlService.class).setAction("INSTALL_OR_UPDATE_APPS").putExtra("EXTRA_APK_URL", apps));
        assertTrue(await(() -> !app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty()));
    }

    private static AppData app(String id, String packageName, String url) {
        AppData data = new AppData();
        data.setId(id);
        data.setPackageName(packageName);
        data.setApkPath(url);
        data.setVersionCode("2");
        data.setFileSize(-1);
        return data;
    }
}
