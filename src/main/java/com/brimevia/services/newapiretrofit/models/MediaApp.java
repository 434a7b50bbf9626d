package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * The app that holds the active media session, and whether it is playing.
 */
public class MediaApp {

    /**
     * Final and set only by the constructor; the annotations fix the keys.
     */
    @SerializedName("package_name")
    private final String packageName;
    @SerializedName("is_playing")
    private final boolean isPlaying;

    public MediaApp(String packageName, boolean isPlaying) {
        this.packageName = packageName;
        this.isPlaying = isPlaying;
    }
}
