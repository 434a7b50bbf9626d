package com.brimevia.services.model;

import java.util.Map;

/**
 * Counters of one network interface as /proc/net/dev lists them, keyed by its column names
 * ("bytes", "packets", "errs", "drop", ...). The maps are empty for an interface that is not
 * listed.
 */
public class NetworkStats {
    private final Map<String, String> rxInfo;
    private final Map<String, String> txInfo;

    /**
     * The maps are stored as given, so callers share them. Values are the raw column text, for
     * example "1024" under "bytes".
     */
    public NetworkStats(Map<String, String> rxInfo, Map<String, String> txInfo) {
        this.rxInfo = rxInfo;
        this.txInfo = txInfo;
    }

    public Map<String, String> getRxInfo() {
        return rxInfo;
    }

    public Map<String, String> getTxInfo() {
        return txInfo;
    }
}
