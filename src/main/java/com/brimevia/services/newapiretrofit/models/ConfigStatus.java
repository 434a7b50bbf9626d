package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Status section of the configs: minutes between status reports; 0 or less turns them off.
 */
public class ConfigStatus implements Parcelable {
    private int interval;

    protected ConfigStatus(Parcel in) {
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

    public static final Creator<ConfigStatus> CREATOR = new Creator<ConfigStatus>() {
        @Override
        public ConfigStatus createFromParcel(Parcel in) {
            return new ConfigStatus(in);
        }

        @Override
        public ConfigStatus[] newArray(int size) {
            return new ConfigStatus[size];
        }
    };

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
