package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Answer of update/persistent: the apps that must keep running.
 */
public class AppsPersistentData {
    private List<AppData2> apps;

    /**
     * Returns the parsed list itself; it is null when the answer has no "apps" key.
     */
    public List<AppData2> getAppDataList() {
        return apps;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
