package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * OTA section of the configs, handed to the OTA app: whether it checks for updates, its check
 * interval, and whether it may install a locally stored package.
 */
public class OtaData implements Parcelable {
    private boolean enabled;
    private int interval;
    private boolean allowLocal;

    /**
     * Fields are read in the order writeToParcel writes them, and each boolean travels as one byte
     * where nonzero means true. Changing the order in only one of the two methods shifts every
     * later field.
     */
    protected OtaData(Parcel in) {
        enabled = in.readByte() != 0;
        interval = in.readInt();
        allowLocal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(interval);
        dest.writeByte((byte) (allowLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OtaData> CREATOR = new Creator<OtaData>() {
        @Override
        public OtaData createFromParcel(Parcel in) {
            return new OtaData(in);
        }

        @Override
        public OtaData[] newArray(int size) {
            return new OtaData[size];
        }
    };

    public boolean getEnabled() {
        return enabled;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isAllowLocal() {
        return allowLocal;
    }

    @Override
    public String toString() {
        // The JSON keys are the field names as written, because no field carries SerializedName.
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
