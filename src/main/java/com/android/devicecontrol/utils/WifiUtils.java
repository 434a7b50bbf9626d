/*
 * Wraps WifiManager to count saved networks and scanned SSIDs and to add or enable Wi-Fi
 * configurations. A singleton built from the first context keeps the WifiManager in a static
 * field. startScanning2 stores the Single's emitter and starts a scan. Only after registerReceiver
 * has been called does the scan receiver deliver a Wireless with both counts, and only when
 * non-empty results arrive. addNewWifiConfiguration reuses a saved configuration matching the SSID
 * or creates a new one, applies the auth method, then adds it, enables it and reconnects. Most
 * methods switch Wi-Fi on before touching configured networks.
 */
package com.android.devicecontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.brimevia.services.newapiretrofit.models.Wireless;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;

public class WifiUtils {

    private static final String TAG = "WifiUtils";
    private static WifiManager mWifiManager;
    private static WifiUtils instance;
    /**
     * Accepted authMethod values; any other string is treated as an open network.
     */
    public static final String WPA = "wpa";
    public static final String WEP = "wep";
    public static final String OPEN = "open";

    /**
     * The WifiManager comes from the context given to the first getInstance call; contexts passed
     * later are ignored.
     */
    private WifiUtils(Context context) {
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }



    /**
     * Scan results reach mWifiScanReceiver, and so the Single from startScanning2, only while this
     * registration is active; unregister with the same context.
     */
    public void registerReceiver(Context context) {
        context.registerReceiver(mWifiScanReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mWifiScanReceiver);
    }

    public void startScanning() {
        mWifiManager.startScan();
    }


    /**
     * The Single succeeds only when a non-empty scan result arrives while the receiver is
     * registered. The emitter is kept in one field, so only the most recent subscriber is
     * notified, and scans with no results never complete it.
     */
    public Single<Wireless> startScanning2() {
        return Single.create(new SingleOnSubscribe<Wireless>() {
            @Override
            public void subscribe(SingleEmitter<Wireless> emitter) throws Exception {
                WifiUtils.this.emitter = emitter;
                mWifiManager.startScan();
            }
        });
    }

    public static WifiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtils(context);
        }
        return instance;
    }

    private SingleEmitter<Wireless> emitter;

    /**
     * Holds the size of the last non-empty scan; it stays 0 until one arrives and is not reset by
     * empty scans.
     */
    int foundSSIDs = 0;

    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {

            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                if (scanResults != null && scanResults.size() > 0) {
                    foundSSIDs = scanResults.size();

                    Wireless wireless = new Wireless();
                    wireless.setSavedNetworks(getConfiguredNetworksCount());
                    wireless.setAvailableSsids(foundSSIDs);
                    if (emitter != null) {
                        emitter.onSuccess(wireless);
                    }
                }
            }
        }
    };

    /**
     * Returns -1 for an empty SSID or for a WPA password of 1 to 7 characters; otherwise it
     * returns whatever addNetwork gives. The SSID, WPA key and WEP key are wrapped in double
     * quotes, the form WifiConfiguration uses for text values.
     */
    public int addNewWifiConfiguration(String ssid, String password, String authMethod) {
        if (ssid.isEmpty()) {
            return -1;
        }

        WifiConfiguration wifiConfig = getExistingConfig(ssid);

        if (wifiConfig != null) {
            Log.i(TAG, "Found config: " + wifiConfig.toString());
        } else {
            wifiConfig = new WifiConfiguration();
        }

        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        switch (authMethod) {
            case WPA:
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                if (!validateWPAPassword(password)) {
                    Log.i(TAG, "Invalid password: must have at least 8 characters");
                    return -1;
                }
                wifiConfig.preSharedKey = "\"" + password + "\"";
                break;
            case WEP:
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            // Open networks clear the pre-shared key and the WPA_PSK bit, since a reused saved
            // configuration may still carry them.
            default:
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.preSharedKey = null;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, false);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, false);
                break;
        }

        // Wi-Fi is switched on before adding. Then the device disconnects, enables the new id with
        // disableOthers set to true, and reconnects, so it moves to this network.
        mWifiManager.setWifiEnabled(true);

        int id = mWifiManager.addNetwork(wifiConfig);
        Log.i(TAG, "Id added: " + id);
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(id, true);
        mWifiManager.reconnect();
        return id;
    }

    /**
     * Only passwords of 1 to 7 characters fail, e.g. "abc" is rejected while "" and "abcdefgh"
     * pass.
     */
    boolean validateWPAPassword(String password) {
        if (!password.isEmpty() && password.length() < 8) {
            return false;
        }
        return true;
    }

    /**
     * Matching uses contains on the stored quoted SSID, so "Home" matches "\"Home\"" and also
     * "\"Home2\""; the first match in list order is enabled and its result returned.
     */
    public boolean connectToWifiNetwork(String networkSSID) {
        mWifiManager.setWifiEnabled(true);
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        Log.i(TAG, "Connecting to " + networkSSID);
        for (WifiConfiguration i : list) {
            Log.i(TAG, i.SSID);
            if (i.SSID.contains(networkSSID)) {
                Log.i(TAG, "Enabling: " + i.SSID);
                return mWifiManager.enableNetwork(i.networkId, true);
            }
        }
        return false;
    }

    /**
     * A null configured-network list counts as 0.
     */
    public int getConfiguredNetworksCount() {
        mWifiManager.setWifiEnabled(true);
        if (mWifiManager.getConfiguredNetworks() != null) {
            return mWifiManager.getConfiguredNetworks().size();
        }
        return 0;
    }

    /**
     * Returns the cached count from the last non-empty scan, not a fresh scan.
     */
    public int getAvailableSSIDs() {
        return foundSSIDs;
    }

    /**
     * Uses the same contains match as connectToWifiNetwork and returns the first saved
     * configuration that matches, or null.
     */
    private WifiConfiguration getExistingConfig(String networkSSID) {
        mWifiManager.setWifiEnabled(true);
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration i : list) {
            Log.i(TAG, i.SSID);
            if (i.SSID.contains(networkSSID)) {
                return i;
            }
        }
        return null;
    }
}
