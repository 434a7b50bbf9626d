package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Analytics section of the configs: whether usage analytics are collected, and every how
 * many minutes.
 */
public class Analytic implements Parcelable {
    private boolean enabled;
    private int interval;

    /**
     * Reads in the order writeToParcel writes: enabled as one byte, then interval. Both sides must
     * change together.
     */
    protected Analytic(Parcel in) {
        enabled = in.readByte() != 0;
        interval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Analytic> CREATOR = new Creator<Analytic>() {
        @Override
        public Analytic createFromParcel(Parcel in) {
            return new Analytic(in);
        }

        @Override
        public Analytic[] newArray(int size) {
            return new Analytic[size];
        }
    };

    @Override
    public String toString() {
        // JSON through the shared Gson instance, so the output shows the field names.
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
