package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of bootstrap: the configuration sections and the UI data, with the device record
 * merged in from the device endpoint. Stored offline as PREF_BOOTSTRAP.
 */
public class BootstrapData {
    private ConfigDataNew configs;
    private Device device;
    private UiData ui;

    public ConfigDataNew getConfigs() {
        return configs;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Called after parsing to merge in the device endpoint's record; it replaces whatever the
     * bootstrap answer held under "device".
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    public UiData getUi() {
        return ui;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
