package com.android.devicecontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;
import com.google.gson.annotations.SerializedName;

/**
 * A remote assistance command: parsed by Gson from a remote_assistance_command_request, or built
 * from a push. The action type names what to do, remote_action_id is echoed in the response and
 * extra_content holds the command's argument (package name, key code, display action...).
 */
public class RemoteRequestCommand implements Parcelable {

    public static final Parcelable.Creator<RemoteRequestCommand> CREATOR
            = new Parcelable.Creator<RemoteRequestCommand>() {
        public RemoteRequestCommand createFromParcel(Parcel in) {
            return new RemoteRequestCommand(in);
        }

        public RemoteRequestCommand[] newArray(int size) {
            return new RemoteRequestCommand[size];
        }
    };

    @SerializedName("device_id")
    private String deviceId;
    /**
     * When absent from the JSON it stays 0, which no action constant uses, so the command is
     * answered ERROR_NOT_FOUND.
     */
    @SerializedName("remote_action_type")
    private int actionType;
    @SerializedName("remote_action_id")
    private String remoteActionId;
    @SerializedName("remote_session_id")
    private String remoteSessionId;
    @SerializedName("extra_content")
    private String extra;
    /**
     * Only read for ACTION_RESET; any value but FULL_RESET makes a forced reboot.
     */
    @SerializedName("reset_type")
    private int resetType;

    public RemoteRequestCommand() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must go in the same
     * place in the other.
     */
    public RemoteRequestCommand(Parcel in) {
        deviceId = in.readString();
        actionType = in.readInt();
        remoteActionId = in.readString();
        remoteSessionId = in.readString();
        extra = in.readString();
        resetType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(actionType);
        dest.writeString(remoteActionId);
        dest.writeString(remoteSessionId);
        dest.writeString(extra);
        dest.writeInt(resetType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getRemoteActionId() {
        return remoteActionId;
    }

    public void setRemoteActionId(String remoteActionId) {
        this.remoteActionId = remoteActionId;
    }

    public String getRemoteSessionId() {
        return remoteSessionId;
    }

    public void setRemoteSessionId(String remoteSessionId) {
        this.remoteSessionId = remoteSessionId;
    }

    public String getExtra() {
        return extra;
    }

    public int getResetType() {
        return resetType;
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    @Override
    public String toString() {
        // JSON of the serialized fields; this is what the service's logs show for a command.
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
