package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Security section of the status: DRM support, developer and debug switches, HDCP and CAS.
 */
public class Security {

    @SerializedName("drm")
    private Drm drm;
    @SerializedName("developer_mode_enabled")
    private boolean developerModeEnabled;
    @SerializedName("debug_mode_enabled")
    private boolean debugModeEnabled;
    /**
     * hdcp is a free string, unlike the boolean switches. drm and mediacas stay null unless set,
     * and are then left out of the JSON.
     */
    @SerializedName("hdcp")
    private String hdcp;
    @SerializedName("mediacas")
    private Mediacas mediacas;

    public void setDrm(Drm drm) {
        this.drm = drm;
    }

    public void setDeveloperModeEnabled(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    public void setHdcp(String hdcp) {
        this.hdcp = hdcp;
    }

    public void setMediacas(Mediacas mediacas) {
        this.mediacas = mediacas;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
