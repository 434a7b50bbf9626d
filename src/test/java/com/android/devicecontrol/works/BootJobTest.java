package com.android.devicecontrol.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.services.HelpOperationsService;
import com.android.devicecontrol.utils.Preferences;
import com.brimevia.services.newapiretrofit.WBCRetroService2;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The boot job: BootReceiver, handshake, HelpOperationsService's round and the works it schedules. */
@RunWith(RobolectricTestRunner.class)
public class BootJobTest {

    private BackendServer backend;
    private Host host;
    private DeviceControl app;

    @Before
    public void setUp() throws Exception {
        // Singletons keep the first test's Context; each test needs its own application's.
        ReflectionHelpers.setStaticField(WBCRetroService2.class, "mInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        app = DeviceControl.getInstance();
        host = new Host();
        backend = new BackendServer().start();
    }

    @After
    public void tearDown() throws Exception {
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        backend.stop();
    }

    static WorkInfo.State state(String name) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(name).get();
            return infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long initialDelay(String name) throws Exception {
        WorkInfo info = WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(name).get().get(0);
        return WorkManagerImpl.getInstance(DeviceControl.getInstance()).getWorkDatabase().workSpecDao()
                .getWorkSpec(info.getId().toString()).initialDelay;
    }

    @Test
    public void bootHandshakesLoadsTheBootstrapAndEnqueuesTheWorks() {
        String[] works = {"GetPermissionsWork", "DeviceControlUpdateWork", "RegisterPushServicesWork", "SelfUpdateWork",
                "AppsConfigsWork", "AppsUpdateWork", "GetStatusInfoWork", "CheckLockStatusWork", "StoreChannelsWork",
                "CheckConnectivtyWork"};
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.runUntil(() -> state("HelpSyncWork") == WorkInfo.State.ENQUEUED
                && backend.lastCall("bootstrap") != null, 30_000));
        assertNotNull(backend.lastCall("handshake"));
        assertNotNull(PreferenceUtils.getFromPreferences(app, "PREF_BOOTSTRAP", BootstrapData.class));
        for (String work : works) {
            assertNotNull(work, state(work));
        }
        assertTrue(PreferenceUtils.getBoolean(app, "allow_bindings"));
    }

    @Test
    public void backendDownPutsTheHandshakeOffByADay() throws Exception {
        backend.stop();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.runUntil(() -> state("HelpSyncWork") != null && state("HandshakeWork") == WorkInfo.State.ENQUEUED, 30_000));
        assertEquals(TimeUnit.DAYS.toMillis(1), initialDelay("HandshakeWork"));
        assertNull(PreferenceUtils.getFromPreferences(app, "PREF_BOOTSTRAP", BootstrapData.class));
    }

    /** Offline the round retries in 15 minutes and schedules nothing else. */
    @Test
    public void offlineRoundRetriesInFifteenMinutes() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start(new Intent(app, HelpOperationsService.class));
        assertTrue(host.runUntil(() -> state("HelpSyncWork") != null, 10_000));
        assertEquals(TimeUnit.MINUTES.toMillis(15), initialDelay("HelpSyncWork"));
        assertNull(state("GetPermissionsWork"));
    }

    /** A box locked before the reboot is locked again: the boot's cancelAll must not drop the lock. */
    @Test
    public void bootRelocksALockedBox() {
        Preferences.saveBooleanPreference("sys.deviceLocked", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.runUntil(() -> state("LockDeviceWork") == WorkInfo.State.SUCCEEDED, 10_000));
    }
}
