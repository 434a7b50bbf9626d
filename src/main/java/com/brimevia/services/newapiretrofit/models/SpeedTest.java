package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Speed-test section of the configs: the server to test against; empty means the bundled one.
 */
public class SpeedTest implements Parcelable {
    private String server;

    protected SpeedTest(Parcel in) {
        server = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedTest> CREATOR = new Creator<SpeedTest>() {
        @Override
        public SpeedTest createFromParcel(Parcel in) {
            return new SpeedTest(in);
        }

        @Override
        public SpeedTest[] newArray(int size) {
            return new SpeedTest[size];
        }
    };

    /**
     * An empty string selects the bundled server. The value is null when the key was missing from
     * the JSON.
     */
    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
