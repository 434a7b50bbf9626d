package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Release cycle of the box (release, release/set); Help lists the cycles the user may choose.
 */
public class ReleaseData implements Parcelable {
    private int releaseCycle;
    private String releaseCycleLabel;

    /**
     * The setters use this constructor to build the release/set body. Gson also uses it when
     * decoding.
     */
    public ReleaseData() {
    }

    /**
     * Reads the int, then the string, which is the order writeToParcel writes them. A null label
     * comes back as null.
     */
    protected ReleaseData(Parcel in) {
        releaseCycle = in.readInt();
        releaseCycleLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(releaseCycle);
        dest.writeString(releaseCycleLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReleaseData> CREATOR = new Creator<ReleaseData>() {
        @Override
        public ReleaseData createFromParcel(Parcel in) {
            return new ReleaseData(in);
        }

        @Override
        public ReleaseData[] newArray(int size) {
            return new ReleaseData[size];
        }
    };

    public int getReleaseCycle() {
        return releaseCycle;
    }

    public void setReleaseCycle(int releaseCycle) {
        this.releaseCycle = releaseCycle;
    }

    public String getReleaseCycleLabel() {
        return releaseCycleLabel;
    }

    public void setReleaseCycleLabel(String releaseCycleLabel) {
        this.releaseCycleLabel = releaseCycleLabel;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
