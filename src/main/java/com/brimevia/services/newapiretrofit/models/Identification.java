package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Identification section of the status.
 */
public class Identification {

    /**
     * The annotations fix the snake_case keys, so the Java names can change freely. Unset fields
     * stay null. serialNumber and macAddress identify this one box.
     */
    @SerializedName("serial_number")
    private String serialNumber;
    @SerializedName("mac_address")
    private String macAddress;
    @SerializedName("android_version")
    private String androidVersion;
    @SerializedName("kernel_version")
    private String kernelVersion;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("model")
    private String model;
    @SerializedName("build_number")
    private String buildNumber;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
