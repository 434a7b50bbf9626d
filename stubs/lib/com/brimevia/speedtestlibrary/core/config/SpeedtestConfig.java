// Stand-in for the maker's speed-test library (a LibreSpeed client): the test limits.
package com.brimevia.speedtestlibrary.core.config;

import org.json.JSONObject;

/**
 * Limits of one test; keys missing from the JSON keep their defaults. Sizes are in megabytes,
 * times in seconds.
 */
public class SpeedtestConfig {
    private final int dlCkSize;
    private final int ulCkSize;
    private final int timeDlMax;
    private final int timeUlMax;
    private final int countPing;

    public SpeedtestConfig(JSONObject json) {
        dlCkSize = json.optInt("dl_ckSize", 10);
        ulCkSize = json.optInt("ul_ckSize", 4);
        timeDlMax = json.optInt("time_dl_max", 15);
        timeUlMax = json.optInt("time_ul_max", 15);
        countPing = json.optInt("count_ping", 10);
    }

    public int getDl_ckSize() {
        return dlCkSize;
    }

    public int getUl_ckSize() {
        return ulCkSize;
    }

    public int getTime_dl_max() {
        return timeDlMax;
    }

    public int getTime_ul_max() {
        return timeUlMax;
    }

    public int getCount_ping() {
        return countPing;
    }
}
