package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Disconnect section of the configs: whether the box locks itself after staying offline for
 * the grace period, in days.
 */
public class Disconnect implements Parcelable {
    private boolean lock;
    private int gracePeriod;

    /**
     * Must read in writeToParcel's order: the lock byte, then gracePeriod.
     */
    protected Disconnect(Parcel in) {
        lock = in.readByte() != 0;
        gracePeriod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte((byte) (lock ? 1 : 0));
        dest.writeInt(gracePeriod);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Disconnect> CREATOR = new Creator<Disconnect>() {
        @Override
        public Disconnect createFromParcel(Parcel in) {
            return new Disconnect(in);
        }

        @Override
        public Disconnect[] newArray(int size) {
            return new Disconnect[size];
        }
    };

    public boolean getLock() {
        return lock;
    }

    /**
     * Days: a value of 7 equals 604,800,000 ms.
     */
    public int getGraceperiod() {
        return gracePeriod;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
