package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Body of devicecontrol/set and devicerom/set: the installed device-control package and
 * version and the ROM version, the same values the handshake may carry as headers.
 */
public class DeviceControlData {
    /**
     * This is a setter-only body. Each field name is its JSON key, so renaming one changes the
     * request. An unset field stays null.
     */
    private String packageName;
    private String version;
    private String romVersion;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
