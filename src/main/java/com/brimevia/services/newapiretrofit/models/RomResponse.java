package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Answer of update/ota and rom: the matching ROMs, newest first.
 */
public class RomResponse {
    private List<Rom> roms;

    /**
     * Newest first, so index 0 is the latest ROM. Null when the key is absent.
     */
    public List<Rom> getRoms() {
        return roms;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
