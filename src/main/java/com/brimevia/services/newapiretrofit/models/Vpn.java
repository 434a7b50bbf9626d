package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * VPN state; type is the ConnectivityManager network type.
 */
public class Vpn {

    @SerializedName("is_available")
    private boolean isAvailable;
    @SerializedName("type")
    private int type;
    @SerializedName("status")
    private int status;
    /**
     * addresses is one string, not a list.
     */
    @SerializedName("addresses")
    private String addresses;

    /**
     * The setter keeps the "is" prefix. The JSON key comes only from the "is_available"
     * annotation.
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAddresses(String addresses) {
        this.addresses = addresses;
    }
}
