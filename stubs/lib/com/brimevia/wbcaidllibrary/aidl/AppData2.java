// Stand-in for com.brimevia.wbcaidllibrary.aidl.AppData2, the maker's remote-services AIDL library
// (not published): a persistent app handed to bound clients, as a Parcelable.
package com.brimevia.wbcaidllibrary.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AppData2 implements Parcelable {

    private String packageName;
    private String launchType;
    private String launchParameter;

    public AppData2() {
    }

    protected AppData2(Parcel in) {
        packageName = in.readString();
        launchType = in.readString();
        launchParameter = in.readString();
    }

    public static final Creator<AppData2> CREATOR = new Creator<AppData2>() {
        @Override
        public AppData2 createFromParcel(Parcel in) {
            return new AppData2(in);
        }

        @Override
        public AppData2[] newArray(int size) {
            return new AppData2[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setlaunchType(String launchType) {
        this.launchType = launchType;
    }

    public void setlaunchParameter(String launchParameter) {
        this.launchParameter = launchParameter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(launchType);
        dest.writeString(launchParameter);
    }
}
