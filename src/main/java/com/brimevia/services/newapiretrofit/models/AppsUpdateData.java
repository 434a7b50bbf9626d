package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Answer of update/apps: the apps to install or update.
 */
public class AppsUpdateData {
    private List<AppData> apps;

    /**
     * Returns the parsed list itself; it is null when the answer has no "apps" key, so check
     * before iterating.
     */
    public List<AppData> getAppDataList() {
        return apps;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
