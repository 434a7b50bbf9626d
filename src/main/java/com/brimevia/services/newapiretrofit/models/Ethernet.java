/*
 * Holds one wired network interface's address, traffic and error counters, availability flag and
 * status code, with Gson mapping each field to a snake_case JSON key. The counters are nullable
 * Doubles, so an unset counter stays null rather than 0. Three of them also take a String setter
 * that parses the text and hands the number to the Double setter, keeping the old value when
 * parsing fails. toString prints every field on one line for logs.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

public class Ethernet {

    /**
     * JSON keys come from the SerializedName values, not the Java field names, so renaming a field
     * is harmless but changing a SerializedName value stops it matching the payload.
     */
    @SerializedName("mac_address")
    private String macAddress;
    @SerializedName("rx_bytes")
    private Double rxBytes;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("rx_package_errors")
    private Double rxPackageErrors;
    @SerializedName("tx_bytes")
    private Double txBytes;
    @SerializedName("tx_package_errors")
    private Double txPackageErrors;
    @SerializedName("is_available")
    private boolean isAvailable;
    @SerializedName("status")
    private int status;

    public void setMacAddress(String mac_address) {
        this.macAddress = mac_address;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setRxBytes(Double rx_bytes) {
        this.rxBytes = rx_bytes;
    }

    /**
     * Parses text such as "1024" to 1024.0 or "1.5e3" to 1500.0 before delegating. Null or
     * non-numeric text like "n/a" throws inside parseDouble; that exception is swallowed, so
     * rxBytes keeps its previous value.
     */
    public void setRxBytes(String rx_bytes) {
        try {
            setRxBytes(Double.parseDouble(rx_bytes));
        } catch (Throwable ignored) {
        }
    }

    public Double getRxBytes() {
        return rxBytes;
    }

    public void setIpAddress(String ip_address) {
        this.ipAddress = ip_address;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setRxPackageErrors(Double rx_package_errors) {
        this.rxPackageErrors = rx_package_errors;
    }

    public void setRxPackageErrors(String rx_package_errors) {
        try {
            setRxPackageErrors(Double.parseDouble(rx_package_errors));
        } catch (Throwable ignored) {
        }
    }

    public Double getRxPackageErrors() {
        return rxPackageErrors;
    }

    public void setTxBytes(Double tx_bytes) {
        this.txBytes = tx_bytes;
    }

    public void setTxBytes(String tx_bytes) {
        try {
            setTxBytes(Double.parseDouble(tx_bytes));
        } catch (Throwable ignored) {
        }
    }

    public Double getTxBytes() {
        return txBytes;
    }

    /**
     * Parses and assigns the field in one step. When the text does not parse, txPackageErrors
     * keeps its prior value, which is null if it was never set.
     */
    public void setTxPackageErrors(String tx_package_errors) {
        try {
            txPackageErrors = Double.parseDouble(tx_package_errors);
        } catch (Throwable ignored) {
        }
    }

    public Double getTxPackageErrors() {
        return txPackageErrors;
    }

    public void setIsAvailable(boolean is_available) {
        this.isAvailable = is_available;
    }

    public boolean isIsAvailable() {
        return isAvailable;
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
                "Ethernet{" +
                        "mac_address = '" + macAddress + '\'' +
                        ",rx_bytes = '" + rxBytes + '\'' +
                        ",ip_address = '" + ipAddress + '\'' +
                        ",rx_package_errors = '" + rxPackageErrors + '\'' +
                        ",tx_bytes = '" + txBytes + '\'' +
                        ",txPackageErrors = '" + txPackageErrors + '\'' +
                        ",is_available = '" + isAvailable + '\'' +
                        ",status = '" + status + '\'' +
                        "}";
    }
}
