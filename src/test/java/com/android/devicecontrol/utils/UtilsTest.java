package com.android.devicecontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.R;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.Bluetooth;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import io.reactivex.observers.TestObserver;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The helpers of utils: apps to install, maintenance window, socket configs, status snapshot, Bluetooth scan. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private DeviceControl app;
    private Host host;

    @Before
    public void setUp() {
        app = DeviceControl.getInstance();
        host = new Host();
    }

    @Test
    public void anOlderServerVersionIsInstalledOnlyWithReplace() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.player";
        // Installed 12 against 10 from the server: the server's version is older.
        installed.versionCode = 12;
        shadowOf(app.getPackageManager()).installPackage(installed);
        List<AppData> apps = GsonInstance.getInstance().getGson().fromJson(
                "[{\"package\": \"com.example.player\", \"versionCode\": \"10\"}]", new TypeToken<List<AppData>>() {}.getType());

        // Without replace an older version is skipped; with replace it is listed.
        assertTrue(Utils.extractApkUrlsToInstall(apps, false).isEmpty());
        assertEquals(1, Utils.extractApkUrlsToInstall(apps, true).size());
    }

    @Test
    public void maintenanceWindowSpanningMidnightHoldsOnBothSidesOfIt() {
        try {
            // Window 22:00 to 02:00: 23:00 falls before midnight and 01:00 after it, both inside;
            // 12:00 is outside. The window's dates differ from the fixed clock's date, so only the
            // time of day is compared.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13, 23, 0).getMillis());
            assertTrue(Utils.isInTimeWindow("2024-01-01T22:00:00", "2024-01-01T02:00:00"));
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13, 1, 0).getMillis());
            assertTrue(Utils.isInTimeWindow("2024-01-01T22:00:00", "2024-01-01T02:00:00"));
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 13, 12, 0).getMillis());
            assertFalse(Utils.isInTimeWindow("2024-01-01T22:00:00", "2024-01-01T02:00:00"));
        } finally {
            // Restored in finally, or every later test would run with a fixed clock.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void socketConfigsWithoutDeviceOpenTheSocketWithTheCountdown() {
        BootstrapData bootstrap = GsonInstance.getInstance().getGson().fromJson(
                "{\"configs\": {\"remote\": {\"enabled\": true}}}", BootstrapData.class);
        Utils.checkOpeningSocketConfigs(bootstrap);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("START_RA", started.getAction());
        // Without a device the socket is opened with the countdown turned on.
        assertTrue(started.getBooleanExtra("EXTRA_ACTIVATE_COUNTDOWN", false));
    }

    @Test
    public void statusSnapshotIsBuiltWithoutVpnNetworkInfo() {
        // Takes away the VPN network info; the snapshot must still have a network part.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
        assertNotNull(StatusUtils.preLoadInfoStatus(app, "1920x1080", null, null, true, false, true).getNetwork());
    }

    @Test
    public void bluetoothScanStartsWithAnUnnamedBondedDeviceAndReportsTheDiscoverableMode() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded device has no name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        BluetoothUtils.getInstance().startScanningDevices();
        assertTrue(BluetoothUtils.getInstance().isDiscoverable());

        // isDiscoverable follows the adapter's current scan mode without a new scan.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        assertFalse(BluetoothUtils.getInstance().isDiscoverable());
    }

    /** The connection to the remote control fails. */
    @Test
    public void remoteScanEndsAndClosesTheGatt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:66");
        // Naming the device with remote_name makes the scan take it for the remote control.
        shadowOf(remote).setName(app.getString(R.string.remote_name));
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
        BluetoothUtils.getInstance().registerReceiver(app);
        TestObserver<Bluetooth> scan = BluetoothUtils.getInstance().startScanningDevices2().test();
        // The end of discovery makes the scan connect to the bonded remote, which opens a GATT.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(host.runUntil(() -> !shadowOf(remote).getBluetoothGatts().isEmpty(), 10_000));

        // A failed connection ends the scan with one value and closes its GATT.
        shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        scan.assertValueCount(1);
        assertTrue(shadowOf(shadowOf(remote).getBluetoothGatts().get(0)).isClosed());
    }
}
