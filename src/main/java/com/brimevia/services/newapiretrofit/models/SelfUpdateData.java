package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of update/self: the newest device-control and OTA-app packages, each may be null.
 */
public class SelfUpdateData {
    private AppData deviceControl;
    private AppData ota;

    /**
     * Either getter may return null, so check each one before reading its package data.
     */
    public AppData getDeviceControl() {
        return deviceControl;
    }

    public AppData getOta() {
        return ota;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
