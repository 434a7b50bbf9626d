package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Location section of the status, kept in the "PREF_LOCATION" preference; the locale is set when
 * the status is built.
 */
public class Location {

    /**
     * The annotation fixes the "locale" key.
     */
    @SerializedName("locale")
    private CustomLocale locale;

    public void setLocale(CustomLocale locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
