package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.addons.AndroidSystem;
import com.android.devicecontrol.addons.Hardware;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.BluetoothUtils;
import com.android.devicecontrol.utils.StatusUtils;
import com.android.devicecontrol.utils.Utils;
import com.android.devicecontrol.utils.WifiUtils;
import com.brimevia.services.newapiretrofit.models.Location;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.speedtestlibrary.core.Speedtest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Started service that collects what StatusUtils reads from the preferences (Wi-Fi and Bluetooth
 * scans, speed test, public address, location), then builds the status and sends it to the
 * backend, and stops.
 */
public class GetStatusInfoService extends Service {
    private static final String TAG = "GetStatusInfoService";
    public static final String ACTION_POOLING = "ACTION_POOLING";
    public static final String EXTRA_SPEED_CONFIGS = "EXTRA_SPEED_CONFIGS";
    /**
     * A scan that brings no result within this time is left out of the status.
     */
    private static final int SCAN_TIMEOUT_SECS = 30;
    /**
     * Set in onCreate and cleared in onDestroy, so it spans the whole life of the service
     * instance.
     */
    private static boolean isRunning;
    private boolean hasBluetooth;
    private Disposable disposable;

    /**
     * True from the start of a collection until the service is destroyed, so StatusUtils does not
     * start a second one meanwhile.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // Decided once per instance. The same flag gates both register and unregister, so the
        // Bluetooth receiver is registered and unregistered in pairs.
        hasBluetooth = getResources().getBoolean(R.bool.is_bluetooth_enabled) && Utils.hasBluetooth();
        WifiUtils.getInstance(this).registerReceiver(this);
        if (hasBluetooth) BluetoothUtils.getInstance().registerReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action stops the service without collecting or sending anything.
        if (!ACTION_POOLING.equals(intent.getAction())) {
            Log.i(TAG, "Unknown action: " + intent.getAction());
            stopSelf();
            return START_NOT_STICKY;
        }
        SpeedTest speedTest = intent.getParcelableExtra(EXTRA_SPEED_CONFIGS);
        Log.i(TAG, "Collecting status info, speed test: " + speedTest);

        // The scan result goes to preferences, where StatusUtils reads it when the status is
        // built. Only the fact that a result arrived travels on down the chain.
        Single<Boolean> wireless = WifiUtils.getInstance(this).startScanning2()
                .doOnSuccess(w -> PreferenceUtils.saveInPreferences(this, "PREF_WIRELESS", w))
                .map(w -> true);
        // Without Bluetooth this slot completes at once with false, so the zip does not wait on
        // it.
        Single<Boolean> bluetooth = !hasBluetooth ? Single.just(false) :
                BluetoothUtils.getInstance().startScanningDevices2()
                        .doOnSuccess(b -> PreferenceUtils.saveInPreferences(this, "PREF_BLUETOOTH", b))
                        .map(b -> true);
        // The locale inside is filled in by StatusUtils when the status is built.
        PreferenceUtils.saveInPreferences(this, "PREF_LOCATION", new Location());

        // Sends only after all three branches finish. Scans and the speed test turn their own
        // failures into false, so one missing source still sends the status. Any other error skips
        // the send.
        disposable = Single.zip(scan(wireless, "Wi-Fi"), scan(bluetooth, "Bluetooth"),
                speedTest(speedTest), (w, b, s) -> "wifi=" + w + " bluetooth=" + b + " speedtest=" + s)
                .observeOn(Schedulers.io())
                .subscribe(collected -> {
                    Log.i(TAG, "Collected: " + collected);
                    sendStatus();
                }, error -> {
                    Log.e(TAG, "Status collection failed: " + error);
                    stopSelf();
                });
        // Not restarted if killed; a collection cut short is simply lost.
        return START_NOT_STICKY;
    }

    /**
     * A scan that is silent for 30 seconds or fails becomes false. For example, a Wi-Fi timeout
     * still lets Bluetooth and the speed test count.
     */
    private Single<Boolean> scan(Single<Boolean> scan, String name) {
        return scan.timeout(SCAN_TIMEOUT_SECS, TimeUnit.SECONDS)
                .doOnError(e -> Log.i(TAG, name + " scan gave no result: " + e))
                .onErrorReturnItem(false);
    }

    /**
     * Runs the speed test when configs were handed over: the address info goes to PREF_ISP, the
     * download and upload speeds (Mbps) to PREF_SPEED_TEST_DATA1. A failed test keeps the last
     * stored values.
     */
    private Single<Boolean> speedTest(SpeedTest speedTest) {
        if (speedTest == null) return Single.just(false);
        return Single.create(emitter -> Utils.checkLibreSpeedTest(speedTest, new Speedtest.SpeedtestHandler() {
            // -1 stays when a phase never reported a value, and is stored as such.
            private double download = -1;
            private double upload = -1;

            @Override
            public void onDownloadUpdate(double dl, double progress) {
                download = dl;
            }

            @Override
            public void onUploadUpdate(double ul, double progress) {
                upload = ul;
            }

            @Override
            public void onPingJitterUpdate(double ping, double jitter, double progress) {
            }

            @Override
            public void onIPInfoUpdate(String ipInfo) {
                PreferenceUtils.saveString(GetStatusInfoService.this, "PREF_ISP", ipInfo);
            }

            @Override
            public void onTestIDReceived(String id, String shareURL) {
            }

            @Override
            public void onEnd() {
                try {
                    String result = new JSONObject().put("download", download).put("upload", upload).toString();
                    Log.i(TAG, "Speed test finished: " + result);
                    PreferenceUtils.saveInPreferences(GetStatusInfoService.this, "PREF_SPEED_TEST_DATA1", result);
                } catch (JSONException e) {
                    Log.e(TAG, "Speed test result not stored: " + e);
                }
                // Succeeds even when the result could not be stored, so the status is still sent.
                emitter.onSuccess(true);
            }

            @Override
            public void onCriticalFailure(String err) {
                Log.e(TAG, "Speed test failed: " + err);
                // Reported as false rather than as an error, so the zip still goes on to send the
                // status.
                emitter.onSuccess(false);
            }
        }));
    }

    private void sendStatus() {
        AndroidSystem androidSystem = new AndroidSystem(null);
        // init and destroy bracket the status build; the system info is only read in between.
        androidSystem.init();
        Hardware hardware = new Hardware(null);
        Status status = StatusUtils.preLoadInfoStatus(this, hardware.getCurrentResolution(), androidSystem,
                Repository.getInstance().loadOfflineBootstrap().getConfigs().getRemote(),
                hardware.isHdmiCablePlugged(), true, hardware.isHdmiCecOn());
        androidSystem.destroy();
        Log.i(TAG, "Sending status info...");
        Repository.getInstance().sendStatusInfo(status);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A collection still pending when the service stops must not call sendStatus afterwards.
        if (disposable != null) disposable.dispose();
        WifiUtils.getInstance(this).unregisterReceiver(this);
        if (hasBluetooth) BluetoothUtils.getInstance().unregisterReceiver(this);
        // Cleared last, after the receivers are gone, so a new collection cannot start while they
        // are still registered.
        isRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
