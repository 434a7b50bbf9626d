package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;

/**
 * Answer of configs: the same configuration sections that bootstrap carries as ConfigDataNew.
 */
public class ConfigData extends ConfigDataNew {

    /**
     * Parcel counterpart of the superclass constructor; Gson builds instances without it.
     */
    protected ConfigData(Parcel in) {
        super(in);
    }
}
