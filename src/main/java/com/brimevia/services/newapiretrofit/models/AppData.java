/*
 * Describes one application package through version fields, a package name, an APK path and a set
 * of boolean flags. It travels as JSON through the shared Gson and between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must move the same twelve fields in the
 * same order, and CREATOR is how Android rebuilds instances from a Parcel.
 */
package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

public class AppData extends Data implements Parcelable {
    @Expose
    @SerializedName(value = "versionCode")
    private String versionCode;
    @Expose
    @SerializedName(value = "versionName")
    private String versionName;
    @Expose
    @SerializedName(value = "package")
    String packageName;
    @Expose
    @SerializedName(value = "apkPath")
    private String apkPath;
    boolean uninstallPrevious;
    String id;
    boolean clearData;
    boolean replaceExisting;
    boolean allowDowngrade;
    boolean allowTestPackage;
    /**
     * Written with writeInt, so the value is limited to the signed 32-bit range.
     */
    int fileSize;
    String launchDateTime;

    public AppData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, five boolean bytes, two
     * strings, then one int. Reading one value out of place shifts every later value, so they are
     * misassigned or corrupted.
     */
    protected AppData(Parcel in) {
        apkPath = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
        packageName = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        uninstallPrevious = in.readByte() != 0;
        clearData = in.readByte() != 0;
        replaceExisting = in.readByte() != 0;
        allowDowngrade = in.readByte() != 0;
        allowTestPackage = in.readByte() != 0;
        id = in.readString();
        launchDateTime = in.readString();
        fileSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkPath);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeString(packageName);
        dest.writeByte((byte) (uninstallPrevious ? 1 : 0));
        dest.writeByte((byte) (clearData ? 1 : 0));
        dest.writeByte((byte) (replaceExisting ? 1 : 0));
        dest.writeByte((byte) (allowDowngrade ? 1 : 0));
        dest.writeByte((byte) (allowTestPackage ? 1 : 0));
        dest.writeString(id);
        dest.writeString(launchDateTime);
        dest.writeInt(fileSize);
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written into the Parcel.
        return 0;
    }

    public static final Creator<AppData> CREATOR = new Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel in) {
            return new AppData(in);
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        // Serializes through the shared Gson, so which fields appear depends on that instance's
        // configuration.
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    public boolean isUninstallPrevious() {
        return uninstallPrevious;
    }

    public void setUninstallPrevious(boolean uninstallPrevious) {
        this.uninstallPrevious = uninstallPrevious;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isClearData() {
        return clearData;
    }

    public void setClearData(boolean clearData) {
        this.clearData = clearData;
    }

    public boolean isReplaceExisting() {
        return replaceExisting;
    }

    public void setReplaceExisting(boolean replaceExisting) {
        this.replaceExisting = replaceExisting;
    }

    public boolean isAllowDowngrade() {
        return allowDowngrade;
    }

    public void setAllowDowngrade(boolean allowDowngrade) {
        this.allowDowngrade = allowDowngrade;
    }

    public boolean isAllowTestPackage() {
        return allowTestPackage;
    }

    public void setAllowTestPackage(boolean allowTestPackage) {
        this.allowTestPackage = allowTestPackage;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLaunchDateTime() {
        return launchDateTime;
    }

    public void setLaunchDateTime(String launchDateTime) {
        this.launchDateTime = launchDateTime;
    }
}
