package com.android.devicecontrol.ui.videosection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The help video to play: its source URL and title.
 */
public class MediaMetaData implements Parcelable {

    public static final Creator<MediaMetaData> CREATOR = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel in) {
            return new MediaMetaData(in);
        }

        @Override
        public MediaMetaData[] newArray(int size) {
            return new MediaMetaData[size];
        }
    };

    private String mediaSourcePath;
    private String mediaTitle;

    /**
     * For building with the setters. Both fields stay null until they are set.
     */
    public MediaMetaData() {
    }

    /**
     * Reads in the order writeToParcel writes: source path, then title. Changing one order without
     * the other swaps the two fields.
     */
    protected MediaMetaData(Parcel in) {
        mediaSourcePath = in.readString();
        mediaTitle = in.readString();
    }

    public String getMediaSourcePath() {
        return mediaSourcePath;
    }

    public void setMediaSourcePath(String mediaSourcePath) {
        this.mediaSourcePath = mediaSourcePath;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaSourcePath);
        dest.writeString(mediaTitle);
    }
}
