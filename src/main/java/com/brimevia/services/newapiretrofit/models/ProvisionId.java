/*
 * Wraps a single provision identifier string under the JSON key "provision_id"; it is null until
 * set, and toString renders it as JSON through the shared GsonInstance.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

public class ProvisionId {

    @SerializedName("provision_id")
    String provisionId;


    public String getProvisionId() {
        return provisionId;
    }

    public void setProvisionId(String provisionId) {
        this.provisionId = provisionId;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
