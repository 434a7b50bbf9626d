package com.android.devicecontrol.works;

import static com.android.devicecontrol.works.BootJobTest.clearWork;
import static com.android.devicecontrol.works.BootJobTest.initialDelay;
import static com.android.devicecontrol.works.BootJobTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.tv.TvContract;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.model.RemotePushCommand;
import com.android.devicecontrol.receivers.PushReceiver;
import com.android.devicecontrol.services.GetStatusInfoService;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.HelpVideo;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.PreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The works HelpOperationsService schedules: status, apps update, TV channel, push registration, permissions. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Started before Host.handshake, as the backend answers every REST call and only accepts
     * authenticated calls with a token it issued.
     */
    private BackendServer backend;
    private Host host;
    private DeviceControl app;

    @Before
    public void setUp() throws Exception {
        app = DeviceControl.getInstance();
        host = new Host();
        // Clearing work before the backend starts keeps work left by an earlier test from running
        // against this one.
        clearWork();
        backend = new BackendServer().start();
        Host.handshake();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so periodic requests enqueued here do not run in the next test.
        clearWork();
        backend.stop();
    }

    @Test
    public void statusWorkSendsTheCollectedStatus() throws Exception {
        // One scan result, so available_ssids below must be 1.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412)));

        GetStatusInfoWork.addSpeedTestConfigs(GsonInstance.getInstance().getGson()
                .fromJson("{\"server\": \"http://127.0.0.1:8088/\"}", SpeedTest.class));
        WorkUtils.enqueuePeriodicRequest(GetStatusInfoWork.TAG, GetStatusInfoWork.class, 60, TimeUnit.MINUTES);
        // Waits for the service first, so the scan broadcasts below are sent while it runs.
        assertTrue(host.runUntil(GetStatusInfoService::isRunning, 10_000));
        // The scans' results, as the Wi-Fi and Bluetooth stacks announce them.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // A longer wait than elsewhere, as collecting the status includes a speed-test download.
        assertTrue(host.runUntil(() -> backend.lastCall("status/set") != null, 30_000));

        JsonObject status = backend.lastCall("status/set").json();
        assertEquals(NetworkUtils.getMacAddress("eth0"), status.getAsJsonObject("identification").get("mac_address").getAsString());
        assertEquals(1, status.getAsJsonObject("network").getAsJsonObject("wireless").get("available_ssids").getAsInt());
        assertEquals("127.0.0.1", status.getAsJsonObject("network").getAsJsonObject("internet").get("public_ip").getAsString());
        assertTrue(status.getAsJsonObject("network").getAsJsonObject("internet").get("download_bandwidth").getAsInt() > 0);
        assertTrue(status.has("bluetooth") && status.has("location"));
    }

    @Test
    public void appsUpdateHandsNewerAppsToTheService() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.player";
        // Older than version 12, the version the test expects the backend's apps data to offer, so
        // the app counts as newer.
        installed.versionCode = 10;
        shadowOf(app.getPackageManager()).installPackage(installed);

        AppsUpdateWork.enqueueRequest(6, true, null, null);
        // Not through the host, which would hand the intent on to the service.
        for (int i = 0; i < 400 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("INSTALL_OR_UPDATE_APPS", started.getAction());
        ArrayList<AppData> apps = started.getParcelableArrayListExtra("EXTRA_APK_URL");
        assertEquals(1, apps.size());
        assertEquals("com.example.player", apps.get(0).getPackageName());
        assertEquals("12", apps.get(0).getVersionCode());
    }

    /** The maintenance window keeps the apps update scheduled only inside it; MWork looks again in 15 minutes. */
    @Test
    public void maintenanceWindowKeepsTheAppsUpdateOnlyInsideIt() {
        // Joda clock fixed at 12:00, so the 11:00 to 13:00 window holds now and the 13:00 to 14:00
        // window does not.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13, 12, 0).getMillis());
        try {
            WorkUtils.enqueueRequestWithDataWithoutNetwork(MaintenanceWork.TAG, window("11:00", "13:00"), MaintenanceWork.class);
            // A 15-minute delay on MaintenanceWork means its run has ended and it has scheduled
            // its next look.
            assertTrue(host.runUntil(() -> initialDelay(MaintenanceWork.TAG) == TimeUnit.MINUTES.toMillis(15), 20_000));
            // Read once: the periodic request goes from RUNNING back to ENQUEUED as its run ends.
            WorkInfo.State appsUpdate = state(AppsUpdateWork.TAG);
            assertTrue(appsUpdate == WorkInfo.State.ENQUEUED || appsUpdate == WorkInfo.State.RUNNING);

            WorkUtils.enqueueRequestWithDataWithoutNetwork(MaintenanceWork.TAG, window("13:00", "14:00"), MaintenanceWork.class);
            // With now outside the new window, the apps update must be cancelled.
            assertTrue(host.runUntil(() -> state(AppsUpdateWork.TAG) == WorkInfo.State.CANCELLED, 20_000));
        } finally {
            // Restored in finally so a failed assertion cannot leave the clock fixed for other
            // tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /** The input HelpOperationsService gives MWork, the window's times of day in this machine's zone. */
    private static Data window(String start, String end) {
        return new Data.Builder()
                .putString("EXTRA_M_START", "2024-01-01T" + start + ":00")
                .putString("EXTRA_M_END", "2024-01-01T" + end + ":00")
                .putInt("EXTRA_INTERVAL", 6)
                .putBoolean("EXTRA_IS_UPDATE_ONLY", true)
                .build();
    }

    @Test
    public void channelsWorkPublishesTheHelpVideos() {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        StoreChannelsWork.enqueueRequest(StoreChannelsWork.TAG, videos("v1", "Getting started"), true);
        assertTrue(host.runUntil(() -> state(StoreChannelsWork.TAG) == WorkInfo.State.SUCCEEDED, 20_000));

        // The channel is inserted first and its program second.
        ContentValues channel = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(TvContract.Channels.CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE));
        ContentValues program = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals(TvContract.PreviewPrograms.CONTENT_URI, resolver.getInsertStatements().get(1).getUri());
        assertEquals(1L, (long) program.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
        assertEquals("Getting started", program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));

        // The next daily round runs in the same process, with another list.
        StoreChannelsWork.enqueueRequest(StoreChannelsWork.TAG, videos("v2", "Remote control"), true);
        // State alone is not enough here: it is already SUCCEEDED from the first round. Waiting
        // for 4 inserts (one more channel and one more program) shows the second round ran, and
        // its program is at index 3.
        assertTrue(host.runUntil(() -> resolver.getInsertStatements().size() == 4
                && state(StoreChannelsWork.TAG) == WorkInfo.State.SUCCEEDED, 20_000));
        assertEquals("Remote control", resolver.getInsertStatements().get(3).getContentValues()
                .getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
    }

    private static List<HelpVideo> videos(String id, String name) {
        return GsonInstance.getInstance().getGson().fromJson("[{\"id\": \"" + id + "\", \"name\": \"" + name + "\","
                        + " \"url\": \"http://127.0.0.1:8088/files/" + id + ".mp4\","
                        + " \"thumbnailUrl\": \"http://127.0.0.1:8088/files/" + id + ".png\"}]",
                new TypeToken<List<HelpVideo>>() {}.getType());
    }

    @Test
    public void permissionsWorkStoresTheBackendsPermissions() {
        // Replaces what the data file answers for this GET path.
        backend.setData("update/apps/permissions", "{\"permissions\": [{\"package\": \"com.example.remote\", \"set_lock\": true}]}");
        WorkUtils.enqueueRequest(GetPermissionsWork.TAG, GetPermissionsWork.class);
        // Polled until the work has written the permissions preference.
        assertTrue(host.runUntil(() -> PreferenceUtils.getString(app, "permissions") != null, 20_000));
        JsonObject permission = PreferenceUtils.getFromPreferences(app, "permissions", JsonObject.class)
                .getAsJsonArray("permissions").get(0).getAsJsonObject();
        assertEquals("com.example.remote", permission.get("package").getAsString());
        assertTrue(permission.get("set_lock").getAsBoolean());
    }

    @Test
    public void pushTokenIsReportedAndAPushStartsRemoteAssistance() throws Exception {
        RegisterPushServicesWork.enqueueRequest("Firebase", null, 0);
        assertTrue(host.runUntil(() -> backend.lastCall("push/set") != null, 20_000));
        assertTrue(backend.lastCall("push/set").json().get("notificationId").getAsString().length() > 0);

        // Called directly, and the started service is read at once, so onReceive must start it
        // before returning. remote_action is an int, 7, and the command gives it back as the
        // string "7".
        new PushReceiver().onReceive(app, new Intent("pushy.me").putExtra("remote_action_type", 25)
                .putExtra("remote_action", 7).putExtra("remote_session_id", "s1"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("START_RA", started.getAction());
        RemotePushCommand command = started.getParcelableExtra("EXTRA_RECEIVED_NOTIFICATION");
        assertEquals(25, command.getActionType());
        assertEquals("7", command.getRemoteActionId());
    }
}
