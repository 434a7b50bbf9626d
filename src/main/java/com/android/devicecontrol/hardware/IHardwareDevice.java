package com.android.devicecontrol.hardware;

/**
 * Board-level hardware operations; resolution, CEC and LED calls are passed on to a
 * release-specific implementation.
 */
public interface IHardwareDevice {

    /*
     * Read the stored locked status of the device.
     */
    int getBoxLockedStatus();

    /*
     * Store a flag marking the device as locked.
     */
    void setBoxLockedStatus(int integer);

    /*
     * Get the current state of the HDMI cable.
     */
    boolean isHdmiCablePlugged();

    /*
     * Sets the default output resolution.
     */
    void setDefaultResolution();

    /*
     * Fetches current resolution value from the system and returns it in string format.
     */
    String getCurrentResolution();

    /*
     * Get the current state of the hdmi_cec soft switch.
     */
    boolean getHdmiCecStatus();

    /*
     * Allows for user to control the power led indicator.
     */
    void controlPowerLed(boolean status);

}
