package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the config sections that run on a schedule (Lock, Handshake, ConfigStatus): the interval,
 * in the unit each section gives. It is parcelled before the subclass's own fields.
 */
public abstract class Property implements Parcelable {
    private int interval;

    /**
     * Subclasses must call this first in their Parcel constructor, and call super.writeToParcel
     * before writing their own fields, so the interval always comes first.
     */
    protected Property(Parcel in) {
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

    public int getInterval() {
        return interval;
    }
}
