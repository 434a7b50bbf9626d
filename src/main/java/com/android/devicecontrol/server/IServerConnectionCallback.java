/*
 * Receives connection lifecycle events and decoded remote commands; SocketIoServerConnectionImpl
 * calls these from its socket event listeners.
 */
package com.android.devicecontrol.server;

import com.android.devicecontrol.model.RemoteRequestCommand;

public interface IServerConnectionCallback {

    void onConnected();

    void onConnectError(String message);

    void onDisconnected();

    void onReceivedRemoteCommand(RemoteRequestCommand remoteRequestCommand);
}
