package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Power section of the status; times in seconds, battery level in percent.
 */
public class Power {

    /**
     * SerializedName fixes the snake_case keys the backend receives. Renaming a field keeps its
     * key; editing an annotation changes the JSON.
     */
    @SerializedName("up_time")
    private long upTime;
    @SerializedName("boot_time")
    private long bootTime;
    @SerializedName("battery_level")
    private int batteryLevel;

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setBootTime(long bootTime) {
        this.bootTime = bootTime;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
