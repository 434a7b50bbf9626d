package com.brimevia.services.newapiretrofit.models;

import com.google.gson.JsonObject;
import com.brimevia.services.utils.GsonInstance;

import java.util.Map;

/**
 * Answer of update/apps/configs: each app's configuration, keyed by package name.
 */
public class AppConfigs {
    /**
     * Each value stays raw JSON, so this class fixes no field of any app.
     */
    private Map<String, JsonObject> configs;

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
