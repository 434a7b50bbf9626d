package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Body of ota/register: the ROM about to be installed and the path of its package, so that the
 * backend can confirm the install after the reboot.
 */
public class RomRegister {
    /**
     * Sent as romNumber and packagePath. The same pair comes back in RebootResponse after the
     * reboot.
     */
    private String romNumber;
    private String packagePath;

    public void setRomNumber(String romNumber) {
        this.romNumber = romNumber;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
