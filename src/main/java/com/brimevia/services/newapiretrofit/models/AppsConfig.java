package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Apps section of the configs: whether apps are installed and updated from the backend, every
 * how many hours, and whether only already installed apps are updated.
 */
public class AppsConfig implements Parcelable {
    private boolean enabled;
    private int interval;
    private boolean updateOnly;

    /**
     * Reads in the order writeToParcel writes: enabled as a byte, interval as an int, then
     * updateOnly as a byte. Both sides must change together.
     */
    protected AppsConfig(Parcel in) {
        enabled = in.readByte() != 0;
        interval = in.readInt();
        updateOnly = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(interval);
        dest.writeByte((byte) (updateOnly ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppsConfig> CREATOR = new Creator<AppsConfig>() {
        @Override
        public AppsConfig createFromParcel(Parcel in) {
            return new AppsConfig(in);
        }

        @Override
        public AppsConfig[] newArray(int size) {
            return new AppsConfig[size];
        }
    };

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * In hours, as the class comment says.
     */
    public int getInterval() {
        return interval;
    }

    public boolean isUpdateOnly() {
        return updateOnly;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
