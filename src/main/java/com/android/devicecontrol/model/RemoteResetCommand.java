/*
 * A remote request command that also carries a reset type, either SOFT_RESET or FULL_RESET, and
 * can be passed between Android components as a Parcelable. The parent class writes and reads its
 * own fields first, and this class then appends or reads its one reset type int, so both
 * directions must keep that order. toString renders the object as JSON through the shared Gson
 * instance.
 */
package com.android.devicecontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.brimevia.services.utils.GsonInstance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RemoteResetCommand extends RemoteRequestCommand implements Parcelable {
    public static final int SOFT_RESET = 0;
    public static final int FULL_RESET = 1;

    /**
     * Source retention means only lint checks these values, so at run time setResetType stores any
     * int it is given.
     */
    @IntDef({
            SOFT_RESET,
            FULL_RESET
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResetType {
    }

    public static final Parcelable.Creator<RemoteResetCommand> CREATOR
            = new Parcelable.Creator<RemoteResetCommand>() {
        public RemoteResetCommand createFromParcel(Parcel in) {
            return new RemoteResetCommand(in);
        }

        public RemoteResetCommand[] newArray(int size) {
            return new RemoteResetCommand[size];
        }
    };

    /**
     * Stays 0, which is SOFT_RESET, when the no-argument constructor is used and no type is ever
     * set.
     */
    private int resetType;

    public RemoteResetCommand() {
        super();
    }

    public RemoteResetCommand(Parcel in) {
        super(in);
        resetType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(resetType);
    }

    @Override
    @ResetType
    public int getResetType() {
        return resetType;
    }

    @Override
    public void setResetType(@ResetType int resetType) {
        this.resetType = resetType;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
