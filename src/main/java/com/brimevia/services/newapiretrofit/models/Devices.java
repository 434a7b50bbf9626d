package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Bluetooth devices: paired count, count found by the last discovery and their types
 * ("|"-separated).
 */
public class Devices {

    @SerializedName("paired_devices")
    private int pairedDevices;
    @SerializedName("available_devices")
    private int availableDevices;
    /**
     * The types are joined with "|": types A and B give "A|B", and a single type has no separator.
     */
    @SerializedName("device_types")
    private String deviceTypes;

    public void setPairedDevices(int pairedDevices) {
        this.pairedDevices = pairedDevices;
    }

    public void setAvailableDevices(int availableDevices) {
        this.availableDevices = availableDevices;
    }

    public void setDeviceTypes(String deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}
