package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * The remote control unit; battery level in percent.
 */
public class Rcu {

    /**
     * Sent as "battery_level". A level that was never set goes out as 0.
     */
    @SerializedName("battery_level")
    private int batteryLevel;

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
