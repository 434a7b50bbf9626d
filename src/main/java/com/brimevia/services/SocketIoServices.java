package com.brimevia.services;

import android.content.Context;

import com.brimevia.services.model.NetworkStats;
import com.brimevia.services.newapiretrofit.models.Wireless;
import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.client.SocketOptionBuilder;

import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;

/**
 * Class for all SocketIO communication with the remote servers
 *
 */
public class SocketIoServices extends BaseServices {

    private static final String TAG = "SocketIoServices";

    /**
     * Volatile so other threads see the fully built instance once it is assigned.
     */
    private static volatile SocketIoServices sInstance;

    private Socket socketClient;

    /**
     * The token in socketClient's query; another token builds a new client.
     */
    private String socketToken;

    /**
     * Returns the singleton instance using the device's own mac address and serial number.
     *
     * @param context A context for getting resource strings, etc.
     * @return Returns the singleton instance
     */
    public static synchronized SocketIoServices getInstance(final Context context) {
        // Whichever getInstance overload runs first fixes the serial number and mac address. Later
        // calls return that instance and ignore their arguments.
        if (sInstance == null) {
            sInstance = new SocketIoServices(context);
        }
        return sInstance;
    }

    /**
     * Allows overriding of the getInstance. This
     * will allow a user to override the mac address and serial number.
     *
     * @param context      A context for getting resource strings, etc.
     * @param macAddress   The mac address
     * @param serialNumber The serial number
     * @return The singleton instance
     */
    public static synchronized SocketIoServices getInstance(final Context context, final String serialNumber, final String macAddress) {
        // If an instance already exists, the given serial number and mac address are ignored.
        if (sInstance == null) {
            sInstance = new SocketIoServices(context, serialNumber, macAddress);
        }
        return sInstance;
    }

    /**
     * You may only instantiate the instance through the use of the getInstance()
     * method.
     */
    private SocketIoServices(final Context context) {
        super(context);

        //grab values from resources
        mHost = context.getResources().getString(R.string.socket_io_remote_services_url);
    }

    private SocketIoServices(final Context context, final String serialNumber, final String macAddress) {
        super(context, serialNumber, macAddress);

        //grab values from resources
        mHost = context.getResources().getString(R.string.socket_io_remote_services_url);
    }

    private IO.Options buildOptions(String token) {
        final StringBuilder builder = new StringBuilder();

        // A mac address of "UNKNOWN" is left out of the query. Serial number and token are always
        // sent.
        if (!mMacAddress.equals("UNKNOWN"))
            builder.append("mac_address=").append(mMacAddress).append("&");
        // For example "mac_address=AABBCCDDEEFF&serial_number=S1&token=T1".
        builder.append("serial_number=").append(mSerialNumber).append("&token=").append(token);

        Log.e(TAG, "Options: ");
        Log.e(TAG, "serial_number=: " + mSerialNumber);
        Log.e(TAG, "mac_address=: " + mMacAddress);

        final SocketOptionBuilder optionBuilder = io.socket.client.IO.Options.builder()

                .setQuery(builder.toString())
                .setReconnection(false)
                .setTransports(new String[]{"websocket", "polling"});

        // Turns on Secure if using https
        if (mHost.startsWith("https://"))
            optionBuilder.setSecure(true);

        return optionBuilder.build();
    }

    public Socket getSocketClient(final String token) throws URISyntaxException {
        Log.e(TAG, "Host: " + mHost);
        // The client is reused while the token is unchanged. A different token builds a new client
        // with a new query. The token must not be null, or equals throws.
        if (socketClient == null || !token.equals(socketToken)) {
            socketClient = IO.socket(mHost, buildOptions(token));
            socketToken = token;
        }
        return socketClient;
    }

    public Socket getSocketClient(final String token, String serialNumber, String macAddress) throws URISyntaxException {
        Log.e(TAG, "Host: " + mHost);
        return socketClient;
    }

    public Wireless getWirelessInfo(final Context context, Wireless wirelessInfo) {
        // Index 0 is read as the RSSI level and index 1 as quality.
        int[] wifi_signal_infos = NetworkUtils.getWifiSignalStrength(context);

        wirelessInfo.setRssiLevel(wifi_signal_infos[0]);
        wirelessInfo.setQuality(wifi_signal_infos[1]);

        String ip = NetworkUtils.getLocalIpAddress("wlan0");
        // Availability rests only on wlan0 having a local IP. The connected status is checked
        // separately.
        wirelessInfo.setIsAvailable(ip != null);
        wirelessInfo.setStatus(NetworkUtils.isWifiConnected(context) ? 1 : 0);


        NetworkStats networkStats = NetworkUtils.getNetworkStats("wlan0");

        wirelessInfo.setMacAddress(NetworkUtils.getMacAddress("wlan0"));
        wirelessInfo.setRxBytes(networkStats.getRxInfo().get("bytes"));
        wirelessInfo.setTxBytes(networkStats.getTxInfo().get("bytes"));

        wirelessInfo.setRxPackageErrors(networkStats.getRxInfo().get("errs"));
        wirelessInfo.setTxPackageErrors(networkStats.getTxInfo().get("errs"));

        // Falls back to the text "Not available" when wlan0 has no IP.
        wirelessInfo.setIpAddress(ip == null ? "Not available" : ip);

        return wirelessInfo;
    }

    @Deprecated
    public SSLContext getSSLContext(String cert) {
        return Utils.getSSLContext(mContext, cert);
    }

    @Deprecated
    public SSLContext getSSLContext(String... cert) {
        return Utils.getSSLContext(mContext, cert);
    }


}
