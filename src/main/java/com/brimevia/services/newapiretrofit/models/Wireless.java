/*
 * Holds a device's Wi-Fi state and traffic counters from the new API, bound field by field to JSON
 * keys through @SerializedName. Counters are plain int fields, so Gson fills them from JSON
 * numbers. The String setters let callers pass text, and they silently keep the old value when the
 * text is not a valid int. toString prints every field with a key name for logging.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class that represents the Wireless object from the new API.
 */

public class Wireless {

    @SerializedName("security")
    private String security;

    @SerializedName("mac_address")
    private String macAddress;

    @SerializedName("rssi_level")
    private int rssiLevel;

    /**
     * Byte counters are int, so they hold at most 2147483647; Gson cannot store a larger JSON
     * number in these fields and rejects the parse.
     */
    @SerializedName("rx_bytes")
    private int rxBytes;

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("rx_package_errors")
    private int rxPackageErrors;

    @SerializedName("saved_networks")
    private int savedNetworks;

    @SerializedName("tx_bytes")
    private int txBytes;

    @SerializedName("tx_package_errors")
    private int txPackageErrors;

    @SerializedName("available_ssids")
    private int availableSsids;

    @SerializedName("quality")
    private int quality;

    @SerializedName("is_available")
    private boolean isAvailable;

    /**
     * Holds the raw int status as the API sends it; this class does not interpret the codes.
     */
    @SerializedName("status")
    private int status;

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getSecurity() {
        return this.security;
    }

    /**
     * Mac address getter & setter
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * RSSI level getter & setter
     */
    public void setRssiLevel(int rssiLevel) {
        this.rssiLevel = rssiLevel;
    }

    public int getRssiLevel() {
        return this.rssiLevel;
    }

    /**
     * RX bytes getter & setter
     */
    public void setRxBytes(int rxBytes) {
        this.rxBytes = rxBytes;
    }

    /**
     * Parses decimal text into the counter: "1024" stores 1024. Any failure is swallowed and the
     * previous value is kept, for example null, "abc", or "3000000000", which exceeds the int
     * range.
     */
    public void setRxBytes(String rxBytes){
        try {
            setRxBytes(Integer.parseInt(rxBytes));
        } catch (Throwable ignored){}
    }

    public int getRxBytes() {
        return this.rxBytes;
    }

    /**
     * Ip address getter & setter
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * Rx package errors getter & setter
     */
    public void setRxPackageErrors(int rxPackageErrors) {
        this.rxPackageErrors = rxPackageErrors;
    }

    /**
     * Follows the same rule as the rx bytes text setter: "12" stores 12, while text that cannot be
     * parsed leaves the count unchanged.
     */
    public void setRxPackageErrors(String rxPackageErrors){
        try {
            setRxPackageErrors(Integer.parseInt(rxPackageErrors));
        } catch (Throwable ignored){}
    }

    public int getRxPackageErrors() {
        return this.rxPackageErrors;
    }

    /**
     * Saved networks getter & setter
     */
    public void setSavedNetworks(int savedNetworks) {
        this.savedNetworks = savedNetworks;
    }

    public int getSavedNetworks() {
        return this.savedNetworks;
    }

    /**
     * TX bytes getter & setter
     */
    public void setTxBytes(int txBytes) {
        this.txBytes = txBytes;
    }

    /**
     * Calls the int setter only after a successful parse, so a failed parse never resets tx bytes
     * to zero.
     */
    public void setTxBytes(String txBytes){
        try {
            setTxBytes(Integer.parseInt(txBytes));
        } catch (Throwable ignored){}
    }

    public int getTxBytes() {
        return this.txBytes;
    }

    /**
     * Tx package errors getter & setter
     */
    public void setTxPackageErrors(String txPackageErrors){
        try {
            this.txPackageErrors = Integer.parseInt(txPackageErrors);
        } catch (Throwable ignored){}
    }

    public int getTxPackageErrors() {
        return this.txPackageErrors;
    }

    /**
     * Available SSID's getter & setter
     */
    public void setAvailableSsids(int availableSsids) {
        this.availableSsids = availableSsids;
    }

    public int getAvailableSsids() {
        return this.availableSsids;
    }

    /**
     * Quality getter & setter
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return this.quality;
    }

    /**
     * Available getter & setter
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Gson fills this from the "is_available" key; it stays false when that key is absent.
     */
    public boolean isIsAvailable() {
        return this.isAvailable;
    }

    /**
     * Status getter & setter
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public String toString()
    {
        return
                "Wireless{" +
                        "security = '" + security + '\'' +
                        ",mac_address = '" + macAddress + '\'' +
                        ",rssi_level = '" + rssiLevel + '\'' +
                        ",rx_bytes = '" + rxBytes + '\'' +
                        ",ip_address = '" + ipAddress + '\'' +
                        ",rx_package_errors = '" + rxPackageErrors + '\'' +
                        ",saved_networks = '" + savedNetworks + '\'' +
                        ",tx_bytes = '" + txBytes + '\'' +
                        ",txPackageErrors = '" + txPackageErrors + '\'' +
                        ",available_ssids = '" + availableSsids + '\'' +
                        ",quality = '" + quality + '\'' +
                        ",is_available = '" + isAvailable + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
