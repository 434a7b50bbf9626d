package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

/**
 * Maintenance window of the configs: when enabled, app installs (includeApps) and forced OTA
 * updates (includeOTAForce) run only between startTime and endTime (ISO date-times; only the
 * time of day counts).
 */
public class MaintenanceData implements Parcelable {
    private boolean enabled;
    private boolean includeApps;
    private boolean includeOTAForce;
    private String startTime;
    private String endTime;

    /**
     * Must read in writeToParcel's order: the three flags as bytes, then startTime and endTime.
     * Swapping two lines on only one side silently mixes up the values.
     */
    protected MaintenanceData(Parcel in) {
        enabled = in.readByte() != 0;
        includeApps = in.readByte() != 0;
        includeOTAForce = in.readByte() != 0;
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (includeApps ? 1 : 0));
        dest.writeByte((byte) (includeOTAForce ? 1 : 0));
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaintenanceData> CREATOR = new Creator<MaintenanceData>() {
        @Override
        public MaintenanceData createFromParcel(Parcel in) {
            return new MaintenanceData(in);
        }

        @Override
        public MaintenanceData[] newArray(int size) {
            return new MaintenanceData[size];
        }
    };

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIncludeApps() {
        return includeApps;
    }

    public boolean isIncludeOTAForce() {
        return includeOTAForce;
    }

    /**
     * This is an unparsed string; parse it before comparing, and use only its time of day.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
