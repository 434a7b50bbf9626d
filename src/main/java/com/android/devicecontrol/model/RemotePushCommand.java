package com.android.devicecontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A remote command that arrived by push (or that the app sends itself to open or close the
 * socket), carried to DeviceControlService as EXTRA_RECEIVED_NOTIFICATION.
 */
public class RemotePushCommand extends RemoteRequestCommand {

    /**
     * Its own creator, so getParcelableExtra yields a RemotePushCommand; the fields are read by
     * RemoteRequestCommand's parcel constructor.
     */
    public static final Parcelable.Creator<RemotePushCommand> CREATOR
            = new Parcelable.Creator<RemotePushCommand>() {
        public RemotePushCommand createFromParcel(Parcel in) {
            return new RemotePushCommand(in);
        }

        public RemotePushCommand[] newArray(int size) {
            return new RemotePushCommand[size];
        }
    };

    public RemotePushCommand() {
        super();
    }

    public RemotePushCommand(Parcel in) {
        super(in);
    }
}
