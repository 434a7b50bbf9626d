package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * One audio output: its formats (see SoundFormat) and its output code (see SoundType).
 */
public class SoundDevice {

    @SerializedName("format")
    private final String format;
    @SerializedName("output_type")
    private final int outputType;

    /**
     * Stores the numeric Output code, for example HDMI as 2, not the enum name. type must not be
     * null.
     */
    public SoundDevice(String format, SoundType type) {
        this.format = format;
        this.outputType = type.getValue().getValue();
    }
}
