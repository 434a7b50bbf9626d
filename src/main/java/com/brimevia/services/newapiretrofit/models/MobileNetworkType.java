package com.brimevia.services.newapiretrofit.models;

import android.telephony.TelephonyManager;

/**
 * The mobile data network: its generation (network, e.g. "4G") and its radio type (type, e.g.
 * "LTE").
 */
public class MobileNetworkType {

    private final String network;
    private final String type;

    /**
     * Private, so instances come only from fromTelephonyManager.
     */
    private MobileNetworkType(String network, String type) {
        this.network = network;
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public String getType() {
        return type;
    }

    /**
     * getDataNetworkType needs READ_PHONE_STATE and throws SecurityException without it.
     */
    public static MobileNetworkType fromTelephonyManager(TelephonyManager telephonyManager) {
        switch (telephonyManager.getDataNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return new MobileNetworkType("2G", "GPRS");
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return new MobileNetworkType("2G", "EDGE");
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return new MobileNetworkType("2G", "CDMA");
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return new MobileNetworkType("2G", "1xRTT");
            case TelephonyManager.NETWORK_TYPE_GSM:
                return new MobileNetworkType("2G", "GSM");
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return new MobileNetworkType("3G", "UMTS");
            // Grouped labels share one return. The three EVDO revisions report as "EVDO", and
            // HSDPA, HSUPA and HSPA below report as "HSPA"; HSPA+ stays separate.
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return new MobileNetworkType("3G", "EVDO");
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return new MobileNetworkType("3G", "HSPA");
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return new MobileNetworkType("3G", "HSPA+");
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return new MobileNetworkType("3G", "TD-SCDMA");
            case TelephonyManager.NETWORK_TYPE_LTE:
                return new MobileNetworkType("4G", "LTE");
            // IWLAN is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return new MobileNetworkType("4G", "IWLAN");
            case TelephonyManager.NETWORK_TYPE_NR:
                return new MobileNetworkType("5G", "NR");
            // NETWORK_TYPE_UNKNOWN and any type not listed, including newer ones, give "UNKNOWN"
            // for both fields.
            default:
                return new MobileNetworkType("UNKNOWN", "UNKNOWN");
        }
    }
}
