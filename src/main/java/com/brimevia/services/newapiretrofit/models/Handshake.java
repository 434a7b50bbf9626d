package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;

import com.brimevia.services.utils.GsonInstance;

/**
 * Handshake section of the configs: hours between handshakes.
 */
public class Handshake extends Property {
    protected Handshake(Parcel in) {
        super(in);
    }

    /**
     * Makes unparcelling give a Handshake rather than a Property, and the name CREATOR is
     * required. Example: 6 hours is 21,600,000 ms.
     */
    public static final Creator<Handshake> CREATOR = new Creator<Handshake>() {
        @Override
        public Handshake createFromParcel(Parcel in) {
            return new Handshake(in);
        }

        @Override
        public Handshake[] newArray(int size) {
            return new Handshake[size];
        }
    };

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
