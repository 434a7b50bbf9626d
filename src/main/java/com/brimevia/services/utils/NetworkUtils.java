package com.brimevia.services.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.brimevia.services.model.NetworkStats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Network helpers: addresses and counters of an interface, Wi-Fi and mobile state.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static final String UNKNOWN = "UNKNOWN";
    private static final String PROC_NET_DEV = "/proc/net/dev";

    /**
     * The interface's hardware address as "aa:bb:cc:dd:ee:ff", or "UNKNOWN" when the interface
     * does not exist or has none.
     */
    public static String getMacAddress(String iface) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            // getByName returns null for an unknown name. getHardwareAddress returns null for
            // interfaces without a hardware address, such as loopback.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return UNKNOWN;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lowercase hex digits. %02x treats the byte as unsigned, so
                // -1 prints as "ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            Log.e(TAG, "Cannot read the mac address of " + iface + ": " + e.getMessage());
            return UNKNOWN;
        }
    }

    /**
     * The first IPv4 address of the interface, or null when it has none.
     */
    public static String getLocalIpAddress(String iface) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            if (networkInterface != null) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips IPv6 and loopback addresses. "First" follows the order in which the
                    // platform lists the addresses.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "Cannot read the address of " + iface + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the interface's line of /proc/net/dev. Its header names the receive and transmit
     * columns; the values follow in the same order.
     */
    public static NetworkStats getNetworkStats(String iface) {
        // Receive and transmit share key names such as "bytes", so they go into separate maps. If
        // the file cannot be read or iface is absent, both maps come back empty rather than null.
        Map<String, String> rx = new HashMap<>();
        Map<String, String> tx = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(PROC_NET_DEV))) {
            // The first line is a title. The second splits on "|" into the name, receive and
            // transmit groups, e.g. " face |bytes packets errs drop fifo frame compressed
            // multicast|bytes packets ...".
            reader.readLine();
            String[] header = reader.readLine().split("\\|");
            String[] rxKeys = header[1].trim().split("\\s+");
            String[] txKeys = header[2].trim().split("\\s+");
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Names are padded before the colon, as in "  eth0: 1234 ...", hence the trim. The
                // break stops at the first matching line.
                if (colon > 0 && line.substring(0, colon).trim().equals(iface)) {
                    // The first value can touch the colon, as in "eth0:1234", so the values are
                    // split after the colon rather than from the whole line.
                    String[] values = line.substring(colon + 1).trim().split("\\s+");
                    // The first rxKeys.length values go to rx and the rest to tx by offset. With 8
                    // receive keys, value 8 is the transmit "bytes". A short line leaves the later
                    // keys out.
                    for (int i = 0; i < rxKeys.length + txKeys.length && i < values.length; i++) {
                        if (i < rxKeys.length) {
                            rx.put(rxKeys[i], values[i]);
                        } else {
                            tx.put(txKeys[i - rxKeys.length], values[i]);
                        }
                    }
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + PROC_NET_DEV + ": " + e.getMessage());
        }
        return new NetworkStats(rx, tx);
    }

    /**
     * Index 0 is the signal level (0..4), index 1 the quality in percent from the RSSI (-100 dBm
     * is 0%, -50 dBm and above is 100%).
     */
    public static int[] getWifiSignalStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // With no connection info, the RSSI reads as -127 dBm, which gives level 0 and quality 0.
        int rssi = info == null ? -127 : info.getRssi();
        // Worked values: -70 dBm gives 2 × 30 = 60%, -40 dBm gives 120 clamped to 100, and -110
        // dBm gives -20 clamped to 0.
        int quality = Math.max(0, Math.min(100, 2 * (rssi + 100)));
        return new int[]{WifiManager.calculateSignalLevel(rssi, 5), quality};
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only while the Wi-Fi network is connected, not while it is still connecting.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when a connected network runs over the given interface.
     */
    public static boolean isNetworkConnected(Context context, String iface) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (android.net.Network network : cm.getAllNetworks()) {
            LinkProperties linkProperties = cm.getLinkProperties(network);
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            // Compares only each network's main interface name. A connection reached through a
            // stacked link on iface does not count.
            if (linkProperties != null && iface.equals(linkProperties.getInterfaceName())
                    && networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The TelephonyManager NETWORK_TYPE_* of the mobile data connection.
     */
    public static int getMobileNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns NETWORK_TYPE_UNKNOWN when there is no mobile data connection. The caller needs
        // the phone-state permission.
        return telephonyManager.getDataNetworkType();
    }

    /**
     * The Bluetooth adapter's address, or null when the box has no Bluetooth.
     */
    public static String getBluetoothMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }
}
