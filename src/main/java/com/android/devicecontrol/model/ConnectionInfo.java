package com.android.devicecontrol.model;

/**
 * Last known state of the backend, socket and push connections, stored as JSON under
 * PREF_CONN_SEMAPHORE and shown on the settings info screen. -1 means no data or unreachable.
 */
public class ConnectionInfo {
    /**
     * Selectors for set(); only the status passed with them is stored.
     */
    public static final int TYPE_BACKEND = 0;
    public static final int TYPE_SOCKET = 1;
    public static final int TYPE_PUSH = 2;

    private int backendConnection = -1;
    private int socketConnection = -1;
    private int pushNotifications = -1;

    /**
     * Sets the status of one connection, chosen by type.
     */
    public void set(int type, int status) {
        // An unknown type changes nothing.
        switch (type) {
            case TYPE_BACKEND:
                backendConnection = status;
                break;
            case TYPE_SOCKET:
                socketConnection = status;
                break;
            case TYPE_PUSH:
                pushNotifications = status;
                break;
        }
    }

    public int getBackendConnection() {
        return backendConnection;
    }

    public void setBackendConnection(int backendConnection) {
        this.backendConnection = backendConnection;
    }

    public int getSocketConnection() {
        return socketConnection;
    }

    public void setSocketConnection(int socketConnection) {
        this.socketConnection = socketConnection;
    }

    public int getPushNotifications() {
        return pushNotifications;
    }

    public void setPushNotifications(int pushNotifications) {
        this.pushNotifications = pushNotifications;
    }
}
