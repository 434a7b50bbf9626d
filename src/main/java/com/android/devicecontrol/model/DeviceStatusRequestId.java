package com.android.devicecontrol.model;

/**
 * Why a device status is sent: in answer to a remote command, or by the periodic poll.
 */
public enum DeviceStatusRequestId {
    /**
     * Only this value lets sendDeviceStatus also answer the socket with the status.
     */
    SOCKET_COMMAND_RECEIVED,
    AUTOMATIC_POLLING
}
