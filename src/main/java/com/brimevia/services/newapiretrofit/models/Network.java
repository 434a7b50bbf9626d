package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Network section of the status; a section left unset is absent from the JSON.
 */
public class Network {

    /**
     * Each setter replaces a whole section rather than merging into it; the annotations fix the
     * keys.
     */
    @SerializedName("ethernet")
    private Ethernet ethernet;
    @SerializedName("mobile")
    private Mobile mobile;
    @SerializedName("vpn")
    private Vpn vpn;
    @SerializedName("wireless")
    private Wireless wireless;
    @SerializedName("internet")
    private Internet internet;

    public void setEthernet(Ethernet ethernet) {
        this.ethernet = ethernet;
    }

    public void setMobile(Mobile mobile) {
        this.mobile = mobile;
    }

    public void setVpn(Vpn vpn) {
        this.vpn = vpn;
    }

    public void setWireless(Wireless wireless) {
        this.wireless = wireless;
    }

    public void setInternet(Internet internet) {
        this.internet = internet;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
