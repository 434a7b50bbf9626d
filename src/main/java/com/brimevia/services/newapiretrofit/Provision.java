/*
 * Holds four provisioning values exchanged as JSON, mapping snake_case keys to Java fields. The
 * getters and setters only read and write those fields, and toString renders the object back to
 * JSON.
 */
package com.brimevia.services.newapiretrofit;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

public class Provision {
    /**
     * Gson reads and writes this field under the provision_id key. The fields are package-private,
     * so code in the same package can set them directly.
     */
    @SerializedName(value = "provision_id")
    String provisionId;


    @SerializedName(value = "serial_number")
    String serialNumber;

    @SerializedName(value = "mac_address")
    String macAddress;

    @SerializedName(value = "provision_key")
    String provisionKey;

    public String getProvisionId() {
        return provisionId;
    }

    public void setProvisionId(String provisionId) {
        this.provisionId = provisionId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getProvisionKey() {
        return provisionKey;
    }

    public void setProvisionKey(String provisionKey) {
        this.provisionKey = provisionKey;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
