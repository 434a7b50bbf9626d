package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * DRM systems the box supports.
 */
public class Drm {

    /**
     * The annotations fix the keys; both flags are false until set.
     */
    @SerializedName("has_playready")
    private boolean hasPlayready;
    @SerializedName("has_widevine")
    private boolean hasWidevine;

    public void setHasPlayready(boolean hasPlayready) {
        this.hasPlayready = hasPlayready;
    }

    public void setHasWidevine(boolean hasWidevine) {
        this.hasWidevine = hasWidevine;
    }
}
