/*
 * Holds a device's sound settings as Gson parses them from the new API, with each field bound to
 * its JSON key through @SerializedName. Gson fills the fields directly by reflection, so the
 * getters and setters serve other callers. The list of SoundDevice entries stays null when the
 * JSON has no "devices" key.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class that represents the Sound object from the new API
 */
public class Sound {

    @SerializedName("volume")
    private int volume;
    @SerializedName("output_type")
    private int outputType;
    @SerializedName("format")
    private String format;
    @SerializedName("dolby")
    private boolean dolby;
    @SerializedName("devices")
    private List<SoundDevice> devices;

    /**
     * Volume getter & setter
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return this.volume;
    }

    /**
     * Output Type getter & setter
     */
    public void setOutputType(int outputType) {
        this.outputType = outputType;
    }

    /**
     * Stores the int carried by the SoundType, read through two nested getValue calls; a null type
     * throws NullPointerException before the field changes.
     */
    public void setOutputType(SoundType type) {
        setOutputType(type.getValue().getValue());
    }

    public int getOutputType() {
        return this.outputType;
    }

    /**
     * Sound audio format getter & setter
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return this.format;
    }

    /**
     * Dolby getter & setter
     */
    public void setDolby(boolean dolby) {
        this.dolby = dolby;
    }

    public boolean isDolby() {
        return this.dolby;
    }

    /**
     * Devices getter & setter
     */
    public List<SoundDevice> getDevices() {
        return this.devices;
    }

    public void setDevices(List<SoundDevice> devices) {
        this.devices = devices;
    }

    @Override
    public String toString()
    {
        // Builds a readable dump using the JSON key names; devices prints through the list's own
        // toString, or as null when the list is absent.
        return
                "Sound{" +
                        "volume = '" + volume + '\'' +
                        ",output_type = '" + outputType + '\'' +
                        ",format = '" + format + '\'' +
                        ",dolby = '" + dolby + '\'' +
                        ",devices = '" + devices + '\'' +
                        "}";
    }
}
