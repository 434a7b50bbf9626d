/*
 * Keeps one socket.io connection alive for a subclass that supplies the socket, and reconnects it
 * whenever it drops. A network callback tracks the usable Wi-Fi and Ethernet networks in a shared
 * map. A background thread calls tryConnect once a second, and tryConnect acts only when that map
 * is non-empty and no attempt is already pending. The socket's connect, disconnect and error
 * events clear the pending flag. A connect also starts an optional heartbeat on the Handler, and a
 * heartbeat with no ACK forces a disconnect. Any change to the set of networks also forces a
 * disconnect. The thread then reconnects on its next pass.
 */
package com.brimevia.services.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;

import com.brimevia.services.R;
import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.Utils;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that acts as a base for all the services that require a socket io connection.
 *
 * This class will attempt to connect the socket once it has connection with a network.
 *
 * There are three main components.
 * 1. First, it validates using a network callback that there is a valid connection with a network.
 *
 * 2. Once it has connectivity with a network, it will try to connect it with the socket.
 *
 * 3.1.
 * If the client is still connected it will continuously send heartbeats to the socket.
 * This will serve to keep an active session on the connection.
 *
 * 3.2.
 * If the client is disconnected, it will keep trying to connect again.
 *
 * 4. If the set of available networks changes, the socket is disconnected so it reconnects.
 */

public abstract class BaseSocketIoService extends Service {

    private static final String TAG = "BaseSocketIoService";

    /**
     * When an Intent sets this extra to true, onStartCommand sets the stop flag, so the socket
     * thread ends its loop and calls stopSelf.
     */
    protected static final String EXTRA_STOP_SERVICE = "com.brimevia.services.socket.io.extra.STOP_SERVICE";

    /**
     * Time in milliseconds, 15000, to wait for a heartbeat ACK before the socket is forced to
     * disconnect.
     */
    private static final int HEARTBEAT_TIMEOUT = 15 * 1000;

    /**
     * Loop condition of the socket thread; it is set from the start Intent or by onDestroy.
     */
    protected boolean mStopService;

    /**
     * Stops tryConnect from calling connect again each second while an attempt is pending; the
     * connect, disconnect and error callbacks reset it.
     */
    private boolean mIsConnecting;

    /**
     * Holds 0 when the heartbeat is disabled; otherwise it holds the delay in milliseconds between
     * heartbeats, chosen once in onCreate.
     */
    private int mHeartbeatPolling;

    private Socket mSocket;

    /**
     * Static, so it guards the single start of the socket thread across start commands and can be
     * read through isRunning.
     */
    private static volatile boolean sIsRunning;

    private final Object mNetworksLock = new Object();

    /**
     * Keyed by the network's toString, so a repeated onAvailable for the same network leaves the
     * size unchanged; the size change is what triggers a reconnect.
     */
    private final Map<String, Network> mAvailableNetworks = new HashMap<>();

    /**
     * Polls once a second and connects when the socket is down. A Thread can be started only once,
     * which is why onStartCommand guards start with sIsRunning. When the stop flag turns true the
     * loop ends and the service stops itself.
     */
    private final Thread mSocketThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!mStopService) {
                if (!mSocket.connected()) {
                    tryConnect();
                }
                doSleep(1);
            }
            stopSelf();
        }
    });

    /**
     * Created without a Looper argument, so it posts to the thread that builds the service, which
     * is the main thread for an Android Service.
     */
    private final Handler mHandler = new Handler();

    /**
     * Posted before each heartbeat and removed when the ACK arrives; if it runs, it disconnects
     * the socket, and the socket thread reconnects on its next pass.
     */
    private final Runnable mHeartbeatTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "[mHeartbeatTimeoutRunnable] The heartbeat did not receive any ACK response");
            tryDisconnect();
        }
    };

    private final Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSocket != null && mSocket.connected()) {
                Log.d(TAG, "[mHeartbeatRunnable] Sending heartbeat");
                // Arms the timeout before emitting, so an ACK arriving at any point can cancel it.
                mHandler.postDelayed(mHeartbeatTimeoutRunnable, HEARTBEAT_TIMEOUT);
                //This will serve as a heartbeat to keep the connection with the websockets open.
                mSocket.emit("heartbeat", "", new Ack() {
                    @Override
                    public void call(Object... args) {
                        if (mSocket.connected()) {
                            Log.d(TAG, "[mHeartbeatRunnable] Heartbeat ACK received");
                            mHandler.removeCallbacks(mHeartbeatTimeoutRunnable);
                        }
                    }
                });
            } else {
                Log.d(TAG, "[mHeartbeatRunnable] Socket not connected, the heartbeat will not be sent");
            }
            // Reschedules itself whether or not the socket is connected; with a delay of 62000 ms
            // a heartbeat is attempted every 62 seconds.
            mHandler.postDelayed(this, mHeartbeatPolling);
        }
    };

    private final Emitter.Listener mOnConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            onConnected();
        }
    };

    private final Emitter.Listener mOnDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            onDisconnected();
        }
    };

    private final Emitter.Listener mOnConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            onConnectError();
        }
    };

    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            synchronized (mNetworksLock) {
                int oldNetworksCount = mAvailableNetworks.size();
                mAvailableNetworks.put(network.toString(), network);

                // Disconnects only when the network is new, so the socket reconnects over the
                // changed set of networks.
                if (mAvailableNetworks.size() != oldNetworksCount) {
                    Log.d(TAG, "[mNetworkCallback] A new network with id " + network.toString() + " is available.");
                    tryDisconnect();
                }
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            synchronized (mNetworksLock) {
                int oldNetworksCount = mAvailableNetworks.size();

                Log.d(TAG, "[mNetworkCallback] Network with id " + network.toString() + " is not available anymore.");
                mAvailableNetworks.remove(network.toString());

                // Removing a network that is not in the map leaves the size unchanged, so no
                // disconnect happens.
                if (oldNetworksCount != mAvailableNetworks.size()) {
                    tryDisconnect();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "[onCreate] Creating service");

        // Called once; the subclass must return a non-null socket here, because every later step
        // uses it without checking.
        mSocket = getSocket();

        mSocket.on(Socket.EVENT_CONNECT, mOnConnect);
        mSocket.on(Socket.EVENT_DISCONNECT, mOnDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, mOnConnectError);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Both transports are accepted, so only Wi-Fi or Ethernet networks with internet
        // capability reach the map, and tryConnect waits while neither is available.
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build(), mNetworkCallback);

        // Heartbeat is enabled by a resource flag; randInt(50, 75) returning 62 gives a delay of
        // 62000 ms.
        if (getResources().getBoolean(R.bool.socket_io_has_heartbeat)) {
            //Generate a random value between 50 and 75 seconds
            mHeartbeatPolling = Utils.randInt(50, 75) * 1000;

            Log.v(TAG, "[onCreate] Using " + mHeartbeatPolling
                    + " milliseconds delay between each heartbeat polling");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "[onStartCommand] Received start command. Is running? " + sIsRunning);

        // The system passes a null Intent when it restarts a sticky service, and the stop flag
        // then keeps its current value.
        if (intent != null) {
            mStopService = intent.getBooleanExtra(EXTRA_STOP_SERVICE, false);
        }

        // Starts the thread only on the first start command that does not ask to stop; later
        // commands only update the stop flag.
        if (!sIsRunning && !mStopService) {
            sIsRunning = true;
            mSocketThread.start();
            sendBroadcast(new Intent("com.android.devicecontrol.action.STARTED"), "com.android.devicecontrol.PRIVATE");
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "[onDestroy] Destroying service. Sending interrupt command to the threads");
        sIsRunning = false;
        // Ends the socket thread loop so it stops reconnecting
        mStopService = true;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(mNetworkCallback);

        tryDisconnect();

        mHandler.removeCallbacksAndMessages(null);
        mSocket.off(Socket.EVENT_CONNECT);
        mSocket.off(Socket.EVENT_DISCONNECT);
        mSocket.off(Socket.EVENT_CONNECT_ERROR);

        // Interrupting wakes the thread from its sleep, so it sees the stop flag without waiting
        // out the second.
        mSocketThread.interrupt();

        super.onDestroy();
    }

    protected void doSleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            // ignore interruption
        }
    }

    protected void tryConnect() {
        if (mSocket.connected()) {
            Log.v(TAG, "[tryConnect] Socket already connected");
            return;
        }

        // With no Wi-Fi or Ethernet network in the map, no attempt is made and the flag stays
        // clear for the next pass.
        if (mAvailableNetworks.isEmpty()) {
            Log.v(TAG, "[tryConnect] Not trying to connect the socket as there is no connectivity");
            return;
        }

        if (!mIsConnecting) {
            mIsConnecting = true;
            Log.v(TAG, "[tryConnect] Connecting...");
            mSocket.connect();
        }
    }

    /**
     * A successful disconnect fires EVENT_DISCONNECT, whose handler clears the Handler and the
     * pending flag, so the socket thread reconnects next pass.
     */
    protected void tryDisconnect() {
        if (mSocket.connected()) {
            Log.v(TAG, "[tryDisconnect] Disconnecting...");
            mSocket.disconnect();
        } else {
            Log.v(TAG, "[tryDisconnect] Socket already disconnected");
        }
    }

    protected void onConnected() {
        Log.d(TAG, "[onConnected] Socket connected");
        // Drops any heartbeat or timeout left from an earlier session, so the first heartbeat of
        // this session waits the full delay.
        mHandler.removeCallbacksAndMessages(null);

        if (mHeartbeatPolling > 0) {
            mHandler.postDelayed(mHeartbeatRunnable, mHeartbeatPolling);
        }

        mIsConnecting = false;
    }

    protected void onDisconnected() {
        Log.d(TAG, "[onDisconnected] Socket disconnected");
        mHandler.removeCallbacksAndMessages(null);
        mIsConnecting = false;
    }

    protected void onConnectError() {
        Log.d(TAG, "[onConnectError] Connect error");
        // Clearing the flag lets the next pass of the socket thread retry the connect.
        mIsConnecting = false;
    }

    /**
     * Called once from onCreate; the returned socket is used for the whole life of the service.
     */
    protected abstract Socket getSocket();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return sIsRunning;
    }
}
