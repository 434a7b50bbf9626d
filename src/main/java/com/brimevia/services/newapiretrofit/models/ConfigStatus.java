package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;

import com.brimevia.services.utils.GsonInstance;

/**
 * Status section of the configs: minutes between status reports; 0 or less turns them off.
 */
public class ConfigStatus extends Property {
    /**
     * Reads only what Property writes; this class adds no parcel fields of its own.
     */
    protected ConfigStatus(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes unparcelling rebuild a ConfigStatus rather than a Property. A value of
     * 15 means one report every 900,000 ms.
     */
    public static final Creator<ConfigStatus> CREATOR = new Creator<ConfigStatus>() {
        @Override
        public ConfigStatus createFromParcel(Parcel in) {
            return new ConfigStatus(in);
        }

        @Override
        public ConfigStatus[] newArray(int size) {
            return new ConfigStatus[size];
        }
    };

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
