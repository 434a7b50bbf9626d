package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Client-side merge of the configs, help/sync and release answers. Stored as PREF_CONFIGS.
 */
public class ConfigData2 {
    /**
     * This is the only renamed part: it travels as "configs", while dataSync and releaseData keep
     * their field names as keys. Each part stays null until its answer is merged in.
     */
    @SerializedName("configs")
    private ConfigData configData;
    private DataSync dataSync;
    private ReleaseData releaseData;

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
    }

    public DataSync getDataSync() {
        return dataSync;
    }

    public void setDataSync(DataSync dataSync) {
        this.dataSync = dataSync;
    }

    public ReleaseData getReleaseData() {
        return releaseData;
    }

    public void setReleaseData(ReleaseData releaseData) {
        this.releaseData = releaseData;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
