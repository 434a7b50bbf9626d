/*
 * Describes a cellular connection: SIM and operator codes, roaming and SIM state as text, network
 * family and type, addresses, availability, status and traffic counters, each bound by Gson to a
 * snake_case JSON key. Unlike Ethernet, the counters are primitive ints, so an unset counter reads
 * as 0 instead of null. Counter setters accept either an int or text; the text variants parse with
 * Integer.parseInt and keep the old value on failure. Network and type are stored as strings taken
 * from a MobileNetworkType, and toString lists all fields for logs.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

public class Mobile {
    @SerializedName("mnc")
    private String mnc;
    /**
     * Roaming is kept as text, not a boolean, so whatever string the payload or caller supplies is
     * passed through unchanged.
     */
    @SerializedName("is_roaming")
    private String isRoaming;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("mcc")
    private String mcc;
    @SerializedName("operator")
    private String operator;
    @SerializedName("sim_state")
    private String simState;
    @SerializedName("network")
    private String network;
    @SerializedName("is_available")
    private boolean isAvailable;
    @SerializedName("mac_address")
    private String macAddress;
    /**
     * Counters are 32-bit ints, which caps them at 2147483647; the String setters below cannot
     * store anything larger.
     */
    @SerializedName("rx_bytes")
    private int rxBytes;
    @SerializedName("network_type")
    private String networkType;
    @SerializedName("rx_package_errors")
    private int rxPackageErrors;
    @SerializedName("tx_bytes")
    private int txBytes;
    @SerializedName("tx_package_errors")
    private int txPackageErrors;
    @SerializedName("status")
    private int status;

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setIsRoaming(String is_roaming) {
        this.isRoaming = is_roaming;
    }

    public String getIsRoaming() {
        return isRoaming;
    }

    public void setIpAddress(String ip_address) {
        this.ipAddress = ip_address;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMcc() {
        return mcc;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setSimState(String sim_state) {
        this.simState = sim_state;
    }

    public String getSimState() {
        return simState;
    }

    /**
     * Stores only the string returned by getNetwork, not the type object. A null type throws
     * NullPointerException here, before the field changes.
     */
    public void setNetwork(MobileNetworkType type) {
        this.network = type.getNetwork();
    }

    public String getNetwork() {
        return network;
    }

    public void setIsAvailable(boolean is_available) {
        this.isAvailable = is_available;
    }

    public boolean isIsAvailable() {
        return isAvailable;
    }

    public void setMacAddress(String mac_address) {
        this.macAddress = mac_address;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setRxBytes(int rx_bytes) {
        this.rxBytes = rx_bytes;
    }

    /**
     * The text must be a whole decimal number within int range. "2048" stores 2048, while "2048.0"
     * or "3000000000" throw NumberFormatException; that exception is swallowed, so rxBytes keeps
     * its earlier value, 0 if never set.
     */
    public void setRxBytes(String rx_bytes) {
        try {
            setRxBytes(Integer.parseInt(rx_bytes));
        } catch (Throwable ignored) {
        }
    }

    public int getRxBytes() {
        return rxBytes;
    }

    /**
     * Reads getType from a MobileNetworkType, as setNetwork does, so one value object can feed
     * both network and networkType.
     */
    public void setNetworkType(MobileNetworkType type) {
        this.networkType = type.getType();
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setRxPackageErrors(int rx_package_errors) {
        this.rxPackageErrors = rx_package_errors;
    }

    public void setRxPackageErrors(String rx_package_errors) {
        try {
            setRxPackageErrors(Integer.parseInt(rx_package_errors));
        } catch (Throwable ignored) {
        }
    }

    public int getRxPackageErrors() {
        return rxPackageErrors;
    }

    public void setTxBytes(int tx_bytes) {
        this.txBytes = tx_bytes;
    }

    public void setTxBytes(String tx_bytes) {
        try {
            setTxBytes(Integer.parseInt(tx_bytes));
        } catch (Throwable ignored) {
        }
    }

    public int getTxBytes() {
        return txBytes;
    }

    /**
     * Parses and assigns in one step; unparseable or null text leaves txPackageErrors at its
     * previous value.
     */
    public void setTxPackageErrors(String tx_package_errors) {
        try {
            txPackageErrors = Integer.parseInt(tx_package_errors);
        } catch (Throwable ignored) {
        }
    }

    public int getTxPackageErrors() {
        return txPackageErrors;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return
                "Mobile{" +
                        "mnc = '" + mnc + '\'' +
                        ",is_roaming = '" + isRoaming + '\'' +
                        ",ip_address = '" + ipAddress + '\'' +
                        ",mcc = '" + mcc + '\'' +
                        ",operator = '" + operator + '\'' +
                        ",sim_state = '" + simState + '\'' +
                        ",network = '" + network + '\'' +
                        ",is_available = '" + isAvailable + '\'' +
                        ",mac_address = '" + macAddress + '\'' +
                        ",rx_bytes = '" + rxBytes + '\'' +
                        ",network_type = '" + networkType + '\'' +
                        ",rx_package_errors = '" + rxPackageErrors + '\'' +
                        ",tx_bytes = '" + txBytes + '\'' +
                        ",txPackageErrors = '" + txPackageErrors + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
