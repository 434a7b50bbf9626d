package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * One CPU core; frequencies in kHz as cpufreq gives them.
 */
public class CoresItem {

    @SerializedName("id")
    private String id;
    @SerializedName("status")
    private int status;
    /**
     * Kept as an int in kHz: a 1.8 GHz core reads 1800000, well below the int limit of about 2.1
     * billion.
     */
    @SerializedName("current_frequency")
    private int currentFrequency;
    @SerializedName("min_frequency")
    private int minFrequency;
    @SerializedName("max_frequency")
    private int maxFrequency;

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCurrentFrequency(int currentFrequency) {
        this.currentFrequency = currentFrequency;
    }

    public void setMinFrequency(int minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }
}
