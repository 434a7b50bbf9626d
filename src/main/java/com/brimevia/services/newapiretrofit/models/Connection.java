package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * State of the Bluetooth adapter; status is 1 while a headset profile is connected.
 */
public class Connection {

    /**
     * The annotations fix the snake_case keys. There are no getters, so the values leave only as
     * JSON, where status is 1 during a headset connection.
     */
    @SerializedName("is_available")
    private boolean isAvailable;
    @SerializedName("status")
    private int status;
    @SerializedName("is_discoverable")
    private boolean isDiscoverable;
    @SerializedName("mac_address")
    private String macAddress;

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIsDiscoverable(boolean isDiscoverable) {
        this.isDiscoverable = isDiscoverable;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
