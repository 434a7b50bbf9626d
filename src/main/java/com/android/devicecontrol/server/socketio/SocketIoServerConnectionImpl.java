/*
 * Wraps a socket.io Socket so that connect, disconnect and heartbeat requests are posted as
 * messages to one dedicated HandlerThread, which runs those socket calls one at a time off the
 * caller's thread. onCreate must run first: it builds that handler, registers the socket event
 * listeners and subscribes to ConnectivityProvider; before it and after onDestroy, connect,
 * disconnect and heartbeats do nothing. Socket events update a static status and are forwarded to
 * the IServerConnectionCallback, while network callbacks either start a one-minute retry countdown
 * or post a disconnect. Once connected, a heartbeat goes out at once and each acknowledged
 * heartbeat schedules the next one an hour later.
 */
package com.android.devicecontrol.server.socketio;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.model.RemoteRequestCommand;
import com.android.devicecontrol.model.RemoteResponse;
import com.android.devicecontrol.server.IServerConnection;
import com.android.devicecontrol.server.IServerConnectionCallback;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Utils;
import com.brimevia.services.utils.GsonInstance;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SocketIoServerConnectionImpl implements IServerConnection, ConnectivityProvider.INetworkCallback {
    private static final String TAG = "SocketIoServerConnection";
    private final Socket mSocket;
    private IServerConnectionCallback mCallback;
    private HandlerThread mSocketHandlerThread;
    private Handler mSocketHandler;
    /**
     * Message codes the socket handler switches on via msg.what.
     */
    private static int CONNECT = 1, DISCONNECT = 2, HEARTBEAT = 3;
    private ConnectivityProvider connectivityProvider;
    /**
     * True while the retry countdown is driving connection attempts; it stops onConnectError and
     * onValidAndConnected from restarting the countdown mid-run, and is cleared on connect,
     * disconnect, a DISCONNECT message or a reported final failure.
     */
    private boolean mIsConnecting = false;
    /**
     * Static, so it holds the most recent state from any instance; it starts at 0, which equals
     * STATUS_CLOSED, before any socket event.
     */
    private static int socketConnectionStatus;
    /**
     * Holds the text of the last connect-error argument, is cleared on a successful connect, and
     * is what onFinish reports once retries run out.
     */
    private String socketErrorMessage = "";
    /**
     * For 60 seconds it calls tryConnect about every 10 seconds; if the connection opens, is
     * dropped, or is disconnected, the countdown is cancelled so no further attempts are made.
     */
    private CountDownTimer tryConnectCountdown = new CountDownTimer(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(10)) { // 1 min countdown with 10 sec intervals
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "onTick: " + millisUntilFinished);
            tryConnect();
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish.");
            // Reports an error only if the last known state is still a failure; if the socket
            // connected or closed during the minute, the countdown just ends quietly.
            if (socketConnectionStatus == IServerConnection.STATUS_FAILED && mCallback != null) {
                mIsConnecting = false;
                mCallback.onConnectError(socketErrorMessage);
            }
        }
    };

    public SocketIoServerConnectionImpl(Context context, Socket socket) {
        mSocket = socket;
    }

    private void tryConnect() {
        // Set before posting CONNECT so that connect errors raised by this attempt do not start a
        // second countdown.
        mIsConnecting = true;
        Log.i(TAG, "[tryConnect] Connecting...");
        connect();
    }

    @Override
    public void onCreate() {
        // A single looper thread keeps connect, disconnect and heartbeat calls in posting order,
        // so a disconnect posted after a connect cannot overtake it.
        mSocketHandlerThread = new HandlerThread("SHT");
        mSocketHandlerThread.start();

        mSocketHandler = new Handler(mSocketHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CONNECT) { // Connect
                    // Skipping an already connected socket lets repeated countdown ticks or
                    // network callbacks post CONNECT without reconnecting.
                    if (!mSocket.connected()) {
                        Log.i(TAG, "Socket not connected, connecting...");
                        mSocket.connect();
                    } else {
                        Log.i(TAG, "Socket already connected.");
                    }
                } else if (msg.what == DISCONNECT) { // Disconnect
                    mIsConnecting = false;
                    // Cancelling here stops a pending countdown tick from reconnecting right after
                    // a deliberate disconnect.
                    tryConnectCountdown.cancel();
                    if (mSocket.connected()) {
                        Log.i(TAG, "Socket is connected, disconnecting...");
                        mSocket.disconnect();
                    } else {
                        Log.i(TAG, "Socket already disconnected.");
                    }
                } else if (msg.what == HEARTBEAT) { // Heartbeat
                    if (mSocket.connected()) {
                        Log.i(TAG, "Sending heartbeat...");
                        // The next heartbeat is scheduled only from the acknowledgement, so if no
                        // ack arrives no further heartbeats are sent until the next connect
                        // triggers one.
                        mSocket.emit("heartbeat", "", new Ack() {
                            @Override
                            public void call(Object... args) {
                                Log.i(TAG, "Heartbeat ACK received at: " + Utils.getFormattedCurrentTime());
                                sendHeartBeat(TimeUnit.HOURS.toMillis(1));
                            }
                        });
                    } else {
                        Log.i(TAG, "Socket not connected, the heartbeat will not be sent");
                    }
                }
            }
        };

        // Listeners are attached after the handler exists, because onConnected immediately posts a
        // heartbeat to it.
        mSocket.on(Socket.EVENT_CONNECT, mOnConnect);
        mSocket.on(Socket.EVENT_DISCONNECT, mOnDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR, mOnConnectError);
        mSocket.on("remote_assistance_command_request", mOnRemoteRequest);
        connectivityProvider = ConnectivityProvider.getInstance(DeviceControl.getInstance());
        // The key "SISI" must match the one onDestroy passes to removeCallback.
        connectivityProvider.addCallback(this, "SISI");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[onDestroy]");
        // DISCONNECT is posted before quitSafely, which still delivers messages already due, so
        // the socket is actually disconnected; a heartbeat delayed into the future is dropped.
        disconnect();
        mSocket.off(Socket.EVENT_CONNECT);
        mSocket.off(Socket.EVENT_DISCONNECT);
        mSocket.off(Socket.EVENT_CONNECT_ERROR);
        mSocket.off("remote-command");
        mSocket.off("remote_assistance_command_request");
        mSocketHandlerThread.quitSafely();
        // Clearing the handler turns later connect, disconnect and sendHeartBeat calls into
        // no-ops.
        mSocketHandler = null;
        mSocketHandlerThread = null;
        connectivityProvider.removeCallback("SISI");
        connectivityProvider = null;
        mCallback = null;
    }

    /**
     * A delay of zero or less sends the heartbeat at once; a positive delay is in milliseconds.
     * A heartbeat still queued, e.g. from an earlier connection, is replaced.
     */
    void sendHeartBeat(long delay) {
        // No-op before onCreate or after onDestroy, since there is no handler to post to.
        if (mSocketHandler != null) {
            mSocketHandler.removeMessages(HEARTBEAT);
            Message msg = new Message();
            msg.what = HEARTBEAT;
            if (delay > 0) {
                mSocketHandler.sendMessageDelayed(msg, delay);
            } else {
                mSocketHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void connect() {
        if (mSocketHandler != null) {
            Message msg = new Message();
            msg.what = CONNECT;
            mSocketHandler.sendMessage(msg);
        }
    }

    @Override
    public void disconnect() {
        if (mSocketHandler != null) {
            Message msg = new Message();
            msg.what = DISCONNECT;
            mSocketHandler.sendMessage(msg);
        }
    }

    @Override
    public void setCallback(IServerConnectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void sendResponse(RemoteResponse remoteResponse) {
        // Emitted directly on the calling thread, not routed through the handler thread.
        mSocket.emit("remote_assistance_command_response", remoteResponse.toJSON());
    }

    @Override
    public boolean isConnected() {
        return mSocket.connected();
    }

    public static int getSocketConnectionStatus() {
        return socketConnectionStatus;
    }

    public Socket getSocket() {
        return mSocket;
    }

    private void onConnected() {
        Log.i(TAG, "[onConnected] Socket connected");
        tryConnectCountdown.cancel();
        mIsConnecting = false;
        socketConnectionStatus = IServerConnection.STATUS_OPEN;
        // A delay of 0 sends the first heartbeat immediately; its ack then schedules the hourly
        // chain.
        sendHeartBeat(0);
        if (mCallback != null) {
            mCallback.onConnected();
        }
    }

    private void onDisconnected() {
        tryConnectCountdown.cancel();
        mIsConnecting = false;
        Log.i(TAG, "[onDisconnected] Socket disconnected");
        socketConnectionStatus = IServerConnection.STATUS_CLOSED;
        if (mCallback != null) {
            mCallback.onDisconnected();
        }
    }

    private void onConnectError() {
        Log.i(TAG, "[onConnectError] Connect error");
        socketConnectionStatus = IServerConnection.STATUS_FAILED;
        // During an active countdown, each failed attempt only records the failure; the
        // countdown's own ticks keep retrying.
        if (!mIsConnecting) {
            Log.i(TAG, "[onConnectError] Started try connect");
            tryConnectCountdown.start();
        }
    }

    @Override
    public void onValidAndConnected(boolean isReachable) {
        Log.i(TAG, "[onValidAndConnected] Has network and internet and server is reachable");

        // Starts retrying only when the socket is down and no countdown is already running, so
        // repeated network notices do not stack timers.
        if (!mSocket.connected() && !mIsConnecting) {
            Log.i(TAG, "[onValidAndConnected] Started try connect");
            tryConnectCountdown.start();
        }
    }

    @Override
    public void onConnectedNoInternet() {
        Log.i(TAG, "[onConnectedNoInternet] Has network but no internet");
        // Posting DISCONNECT also cancels any running countdown, so no attempts are made while the
        // network is unusable.
        disconnect();
    }

    @Override
    public void onServerNotReachable() {
        Log.i(TAG, "[onServerNotReachable] Has network and internet, bt server is not reachable");
        disconnect();
    }

    @Override
    public void onNoInternet() {
        Log.i(TAG, "[onNoInternet] Device if offline");
        disconnect();
    }

    private final Emitter.Listener mOnConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            socketErrorMessage = "";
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
            if (args != null) {
                // Every argument is logged, but only the last one's text is kept as the error
                // message.
                for (Object obj : args) {
                    socketErrorMessage = obj.toString();
                    Log.e(TAG, obj.toString());
                }
            }
            onConnectError();
        }
    };

    private final Emitter.Listener mOnRemoteRequest = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args.length > 0) {
                // The first argument is cast to JSONObject, so any other type throws
                // ClassCastException here; the JSON is round-tripped through its string form into
                // Gson to build a RemoteRequestCommand.
                JSONObject json = (JSONObject) args[0];
                Log.i(TAG, "[mOnRemoteRequest] Received command: " + json.toString());
                if (mCallback != null) {
                    mCallback.onReceivedRemoteCommand(GsonInstance.getInstance().getGson().fromJson(json.toString(), RemoteRequestCommand.class));
                }
            }
        }
    };
}
