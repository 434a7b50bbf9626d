package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * A Wi-Fi network the configs list as a default network of the box.
 */
public class WifiConfig {
    /**
     * Filled by Gson from the keys ssid, password and authMethod.
     */
    private String ssid;
    private String password;
    private String authMethod;

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
