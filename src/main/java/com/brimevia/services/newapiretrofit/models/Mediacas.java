package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Conditional access (MediaCas) support; type lists the plugin names, comma-separated.
 */
public class Mediacas {

    @SerializedName("is_supported")
    private boolean isSupported;
    /**
     * Comma-separated plugin names: plugins A and B give "A,B".
     */
    @SerializedName("type")
    private String type;

    public void setIsSupported(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public void setType(String type) {
        this.type = type;
    }
}
