package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Internet access: public address and the last speed test's bandwidths in Mbps (-1 when none).
 */
public class Internet {

    @SerializedName("public_ip")
    private String publicIp;
    @SerializedName("is_connected")
    private boolean isConnected;
    /**
     * Measured in Mbps. A value of -1, not 0, marks that no speed test has run, so filter it out
     * before averaging or comparing.
     */
    @SerializedName("download_bandwidth")
    private int downloadBandwidth;
    @SerializedName("upload_bandwidth")
    private int uploadBandwidth;

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setDownloadBandwidth(int downloadBandwidth) {
        this.downloadBandwidth = downloadBandwidth;
    }

    public void setUploadBandwidth(int uploadBandwidth) {
        this.uploadBandwidth = uploadBandwidth;
    }
}
