package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CPU state: temperature in degrees Celsius, core count and the cores whose frequencies were read.
 */
public class Cpu {

    @SerializedName("temperature")
    private int temperature;
    /**
     * Counts all cores, so it can exceed the size of cores, which holds only the cores whose
     * frequencies were read.
     */
    @SerializedName("total_cores")
    private int totalCores;
    @SerializedName("cores")
    private List<CoresItem> cores;

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTotalCores(int totalCores) {
        this.totalCores = totalCores;
    }

    public void setCores(List<CoresItem> cores) {
        this.cores = cores;
    }
}
