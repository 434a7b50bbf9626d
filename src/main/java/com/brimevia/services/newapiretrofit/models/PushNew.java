package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Push section of the configs: whether push is on and its platform ("pushy" or "firebase").
 */
public class PushNew implements Parcelable {
    private boolean enabled;
    private String platform;

    /**
     * The order must match writeToParcel: the enabled byte, then the platform string. A null
     * platform is written and read back as null.
     */
    protected PushNew(Parcel in) {
        enabled = in.readByte() != 0;
        platform = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(platform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNew> CREATOR = new Creator<PushNew>() {
        @Override
        public PushNew createFromParcel(Parcel in) {
            return new PushNew(in);
        }

        @Override
        public PushNew[] newArray(int size) {
            return new PushNew[size];
        }
    };

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
