/*
 * Extends Property with four device-integrity flags (root, unlocked bootloader, USB debugging and
 * developer mode) and carries them across an Android Parcel after whatever the parent writes.
 */
package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Lock extends Property {

    boolean root;
    boolean bootloaderUnlocked;
    boolean usbDebug;
    boolean developerMode;

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public boolean isBootloaderUnlocked() {
        return bootloaderUnlocked;
    }

    public void setBootloaderUnlocked(boolean bootloaderUnlocked) {
        this.bootloaderUnlocked = bootloaderUnlocked;
    }

    public boolean isUsbDebug() {
        return usbDebug;
    }

    public void setUsbDebug(boolean usbDebug) {
        this.usbDebug = usbDebug;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /**
     * Reads the parent's data first through super(in), then one byte per flag in the exact order
     * writeToParcel emits them. Any byte other than 0 counts as true, so reordering either side
     * silently swaps flags.
     */
    protected Lock(Parcel in) {
        super(in);
        root = in.readByte() != 0;
        bootloaderUnlocked = in.readByte() != 0;
        usbDebug = in.readByte() != 0;
        developerMode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (root ? 1 : 0));
        dest.writeByte((byte) (bootloaderUnlocked ? 1 : 0));
        dest.writeByte((byte) (usbDebug ? 1 : 0));
        dest.writeByte((byte) (developerMode ? 1 : 0));
    }

    /**
     * Lets Android rebuild a Lock from a parcel by calling the protected constructor, and sizes
     * typed arrays for parcelled Lock collections.
     */
    public static final Parcelable.Creator<Lock> CREATOR = new Parcelable.Creator<Lock>() {
        @Override
        public Lock createFromParcel(Parcel in) {
            return new Lock(in);
        }

        @Override
        public Lock[] newArray(int size) {
            return new Lock[size];
        }
    };
}
