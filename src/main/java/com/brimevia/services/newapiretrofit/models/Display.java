package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Display section of the status; cec and hdmi_status are 1 for on/plugged and 0 otherwise.
 */
public class Display {

    /**
     * The annotations fix the snake_case keys. cec and hdmiStatus are ints, not booleans, so the
     * JSON carries 1 or 0. There are no getters; the values leave through Gson.
     */
    @SerializedName("resolution")
    private String resolution;
    @SerializedName("density")
    private int density;
    @SerializedName("cec")
    private int cec;
    @SerializedName("hdmi_status")
    private int hdmiStatus;
    @SerializedName("color")
    private String color;

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setCec(int cec) {
        this.cec = cec;
    }

    public void setHdmiStatus(int hdmiStatus) {
        this.hdmiStatus = hdmiStatus;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
