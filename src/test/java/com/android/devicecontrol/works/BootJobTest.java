package com.android.devicecontrol.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.addons.DeviceLock;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.services.HelpOperationsService;
import com.android.devicecontrol.utils.Preferences;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.schedulers.Schedulers;

/** The boot job: BootReceiver, handshake, HelpOperationsService's round and the works it schedules. */
@RunWith(RobolectricTestRunner.class)
public class BootJobTest {

    private BackendServer backend;
    private Host host;
    private DeviceControl app;

    @Before
    public void setUp() throws Exception {
        app = DeviceControl.getInstance();
        host = new Host();
        // Cleared before and after every test, because the work database outlives it.
        clearWork();
        backend = new BackendServer().start();
    }

    @After
    public void tearDown() throws Exception {
        clearWork();
        backend.stop();
    }

    /** The work database outlives a test: nothing of an earlier test may run or be counted. */
    static void clearWork() throws Exception {
        WorkManager workManager = WorkManager.getInstance(DeviceControl.getInstance());
        // Cancel first and then prune, so the cancelled work is removed too; each get() waits for
        // its step to finish.
        workManager.cancelAllWork().getResult().get();
        workManager.pruneWork().getResult().get();
    }

    /** The live request of that unique name (a replaced one stays listed as CANCELLED), or null. */
    static WorkInfo info(String name) {
        try {
            WorkInfo found = null;
            for (WorkInfo info : WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(name).get()) {
                // The first info is kept only as a fallback: any request not CANCELLED replaces
                // it, and if several are live the last one wins.
                if (found == null || info.getState() != WorkInfo.State.CANCELLED) found = info;
            }
            return found;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static WorkInfo.State state(String name) {
        WorkInfo info = info(name);
        return info == null ? null : info.getState();
    }

    /** The delay the request was enqueued with (read off the main thread, as Room wants), -1 while there is none. */
    static long initialDelay(String name) {
        WorkInfo info = info(name);
        // In milliseconds.
        return info == null ? -1 : workSpec(info).initialDelay;
    }

    static int lockReason() {
        // Expects LockDeviceWork to exist; -1 when its input has no lock_reason.
        return workSpec(info("LockDeviceWork")).input.getInt("lock_reason", -1);
    }

    private static WorkSpec workSpec(WorkInfo info) {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(DeviceControl.getInstance());
        // supplyAsync runs the query on the common pool, off the main thread.
        return CompletableFuture.supplyAsync(() -> workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).join();
    }

    @Test
    public void bootHandshakesLoadsTheBootstrapAndEnqueuesTheWorks() {
        String[] works = {"GetPermissionsWork", "DeviceControlUpdateWork", "RegisterPushServicesWork", "SelfUpdateWork",
                "AppsConfigsWork", "AppsUpdateWork", "GetStatusInfoWork", "CheckLockStatusWork", "StoreChannelsWork",
                "CheckConnectivtyWork"};
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Both are awaited: the sync work and the bootstrap call can finish in either order.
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
        // One day is 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), initialDelay("HandshakeWork"));
        assertNull(PreferenceUtils.getFromPreferences(app, "PREF_BOOTSTRAP", BootstrapData.class));
    }

    /** Offline the round retries in 15 minutes and schedules nothing else but the disconnect lock, after its grace period. */
    @Test
    public void offlineRoundRetriesInFifteenMinutes() throws Exception {
        PreferenceUtils.saveInPreferences(app, "PREF_BOOTSTRAP", GsonInstance.getInstance().getGson().fromJson(
                "{\"configs\": {\"lock\": {\"interval\": 30}, \"disconnect\": {\"lock\": true, \"gracePeriod\": 3}}}", BootstrapData.class));
        // With no active network the round runs offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start(new Intent(app, HelpOperationsService.class));
        assertTrue(host.runUntil(() -> state("HelpSyncWork") != null, 10_000));
        // 15 minutes is 900,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(15), initialDelay("HelpSyncWork"));
        assertNull(state("GetPermissionsWork"));
        // A gracePeriod of 3 in the saved configs gives a lock delay of 3 days.
        assertEquals(TimeUnit.DAYS.toMillis(3), initialDelay("LockDeviceWork"));
    }

    /** An offline copy without a status config counts as a change: the round schedules the status work. */
    @Test
    public void roundSchedulesTheStatusWorkWhenTheOfflineCopyHasNone() throws Exception {
        PreferenceUtils.saveInPreferences(app, "PREF_BOOTSTRAP", GsonInstance.getInstance().getGson().fromJson(
                "{\"configs\": {}}", BootstrapData.class));
        // Handshaking first lets the round run online and compare the configs with the saved copy.
        Host.handshake();
        host.start(new Intent(app, HelpOperationsService.class));
        assertTrue(host.runUntil(() -> state("HelpSyncWork") != null, 20_000));
        assertNotNull(state("GetStatusInfoWork"));
    }

    /** A refresh refused with 403 is not asked again: the device hand-shakes anew. */
    @Test
    public void refusedRefreshFallsBackToTheHandshake() throws Exception {
        Host.handshake();
        backend.refuseRefresh();
        Repository.getInstance().refresh(null, Schedulers.single());
        // The second handshake call: the first one came from Host.handshake().
        assertNotNull(backend.awaitCall("handshake", 2, 10_000));
        // Gives a repeated refresh time to show up; exactly one refresh may be recorded.
        Thread.sleep(1000);
        assertEquals(1, backend.calls("refresh").size());
    }

    /** A box locked before the reboot is locked again: the boot's cancelAll must not drop the lock. */
    @Test
    public void bootRelocksALockedBox() {
        // Locked before the boot broadcast, as after a reboot.
        Preferences.saveBooleanPreference("sys.deviceLocked", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.runUntil(() -> state("LockDeviceWork") == WorkInfo.State.SUCCEEDED, 10_000));
    }

    /** Connectivity monitoring: the boot's check starts the monitor, which schedules the grace-period lock when the network is lost. */
    @Test
    public void monitorSchedulesTheGracePeriodLockWhenTheNetworkIsLost() throws Exception {
        PreferenceUtils.saveInPreferences(app, "PREF_BOOTSTRAP", GsonInstance.getInstance().getGson().fromJson(
                "{\"configs\": {\"disconnect\": {\"lock\": true, \"gracePeriod\": 3}}}", BootstrapData.class));
        // Enqueues the connectivity check directly, without a network constraint, instead of going
        // through the whole boot.
        WorkUtils.enqueueRequestWithoutNetwork(CheckConnectivtyWork.TAG, CheckConnectivtyWork.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        assertTrue(host.runUntil(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), 20_000));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // no network found again in 8 s
        assertTrue(host.runUntil(() -> state("LockDeviceWork") == WorkInfo.State.ENQUEUED, 20_000));
        assertEquals(TimeUnit.DAYS.toMillis(3), initialDelay("LockDeviceWork"));
        assertEquals(DeviceLock.GRACE_PERIOD, lockReason());
    }

    /** A refused handshake carries the lock rules: the lock after the grace period (none for 0), the next handshake after the timeout. */
    @Test
    public void refusedHandshakeSchedulesTheLockAndTheNextHandshake() {
        // Refused with a 2-day lock and the next handshake in 30 minutes.
        backend.refuseHandshake(true, 2, 30);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(host.runUntil(() -> initialDelay("HandshakeWork") == TimeUnit.MINUTES.toMillis(30), 30_000));
        assertEquals(WorkInfo.State.ENQUEUED, state("LockDeviceWork"));
        assertEquals(TimeUnit.DAYS.toMillis(2), initialDelay("LockDeviceWork"));
        assertEquals(DeviceLock.GRACE_PERIOD, lockReason());
        assertNull(backend.lastCall("bootstrap"));
        assertNull(PreferenceUtils.getFromPreferences(app, "PREF_BOOTSTRAP", BootstrapData.class));
        // The lock is only scheduled; the device is not locked yet.
        assertFalse(Preferences.getBooleanPreference(DeviceLock.PROP_DEVICE_LOCKED, false));

        // A grace period of 0 schedules no lock and cancels the pending one; the next handshake
        // comes in 45 minutes.
        backend.refuseHandshake(true, 0, 45);
        Repository.getInstance().handShake(null, Schedulers.single());
        assertTrue(host.runUntil(() -> initialDelay("HandshakeWork") == TimeUnit.MINUTES.toMillis(45), 30_000));
        assertEquals(WorkInfo.State.CANCELLED, state("LockDeviceWork"));
    }
}
