package com.android.devicecontrol.hardware;

/**
 * Display output, HDMI-CEC and power LED control of the Amlogic (droidlogic) platform; one
 * implementation per Android release.
 */
public interface IDroidlogic {

    /*
     * Sets the output mode the connected TV prefers.
     */
    void setDefaultResolution();

    /*
     * The current output mode, e.g. "1080p60hz".
     */
    String getCurrentResolution();

    /*
     * Whether HDMI-CEC control is switched on.
     */
    boolean getHdmiCecStatus();

    /*
     * Turns the power LED on or off.
     */
    void controlPowerLed(boolean status);
}
