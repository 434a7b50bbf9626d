/*
 * Pairs a sync payload, mapped to the JSON key "dataSync", with a pairing payload, each reached
 * through a plain getter and setter; toString renders the whole object as JSON through the shared
 * Gson returned by GsonInstance.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

public class HelpAidl {
    @Expose
    @SerializedName("dataSync")
    private DataSync helpSync;

    private DataPairing helpPairing;

    public DataSync getHelpSync() {
        return helpSync;
    }

    public void setHelpSync(DataSync helpSync) {
        this.helpSync = helpSync;
    }

    public DataPairing getHelpPairing() {
        return helpPairing;
    }

    public void setHelpPairing(DataPairing helpPairing) {
        this.helpPairing = helpPairing;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
