package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Handshake section of the configs: hours between handshakes.
 */
public class Handshake implements Parcelable {
    private int interval;

    protected Handshake(Parcel in) {
        interval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
