package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Remote-assistance section of the configs: whether it is allowed, and whether the socket opens
 * only on demand (async) or stays open.
 */
public class Remote implements Parcelable {
    private boolean enabled;
    private boolean async;

    /**
     * Two bytes in a fixed order: enabled, then async. Both are booleans, so swapping the writes
     * in only one method would swap the flags without any error.
     */
    protected Remote(Parcel in) {
        enabled = in.readByte() != 0;
        async = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (async ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Remote> CREATOR = new Creator<Remote>() {
        @Override
        public Remote createFromParcel(Parcel in) {
            return new Remote(in);
        }

        @Override
        public Remote[] newArray(int size) {
            return new Remote[size];
        }
    };

    /**
     * Both flags read as false when the JSON lacks their keys.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public boolean isAsync() {
        return async;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
