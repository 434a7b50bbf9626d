package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Bluetooth section of the status: the adapter's connection state and the devices around it.
 */
public class Bluetooth {

    /**
     * Both sections stay null until set. Connection has only a setter; devices can also be read
     * back through getDevices.
     */
    @SerializedName("connection")
    private Connection connection;
    @SerializedName("devices")
    private Devices devices;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Devices getDevices() {
        return devices;
    }

    public void setDevices(Devices devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
