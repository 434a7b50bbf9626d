package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of help/sync: the help content (contacts, links, release cycles) and the UI data
 * (help videos) to show on the Help & Support screen.
 */
public class DataSync {
    /**
     * With no accessors here, these are filled and read through Gson; the field names are the
     * keys.
     */
    private Help help;
    private UiData ui;

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
