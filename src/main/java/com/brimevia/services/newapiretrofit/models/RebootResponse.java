package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of ota/rebootcheck: the ROM registered before the reboot, or empty values when none.
 */
public class RebootResponse {
    private String romNumber;
    private String packagePath;

    /**
     * Empty when no ROM was registered. A missing JSON key leaves it null instead, so check for
     * both.
     */
    public String getRomNumber() {
        return romNumber;
    }

    public String getPackagePath() {
        return packagePath;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
