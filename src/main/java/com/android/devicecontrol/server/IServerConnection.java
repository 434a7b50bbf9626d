/*
 * Contract for a server connection whose lifecycle runs onCreate, connect or disconnect, then
 * onDestroy, with events delivered through the callback set by setCallback.
 */
package com.android.devicecontrol.server;

import com.android.devicecontrol.model.RemoteResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IServerConnection {

    /**
     * Connection states; SocketIoServerConnectionImpl keeps the latest one in a static field.
     */
    int STATUS_OPEN = 1;
    int STATUS_FAILED = -1;
    int STATUS_CLOSED = 0;

    @Retention(RetentionPolicy.SOURCE)
    @interface SocketStatusType {
    }

    void onCreate();

    void onDestroy();

    void connect();

    void disconnect();

    boolean isConnected();

    void setCallback(IServerConnectionCallback callback);

    void sendResponse(RemoteResponse remoteResponse);
}
