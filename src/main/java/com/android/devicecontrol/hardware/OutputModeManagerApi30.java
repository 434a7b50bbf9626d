package com.android.devicecontrol.hardware;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Output mode control for Android 11 Amlogic boxes through the display and HDMI sysfs nodes, the
 * CEC switch in Settings.Global and the power LED's class node.
 */
public class OutputModeManagerApi30 implements IDroidlogic {
    private static final String TAG = "OutputModeManagerApi30";
    private static final String CHARSET = "UTF-8";

    private static final File DISPLAY_MODE_PATH = new File("/sys/class/display/mode");
    /** Modes the TV supports, one a line; its preferred mode ends with "*". */
    private static final File HDMI_DISP_CAP_PATH = new File("/sys/class/amhdmitx/amhdmitx0/disp_cap");
    private static final File POWER_LED_PATH = new File("/sys/class/leds/sys_led/brightness");
    private static final String DEFAULT_MODE = "1080p60hz";
    /** Settings.Global.HDMI_CONTROL_ENABLED; CEC is on unless it is set to 0. */
    private static final String HDMI_CONTROL_ENABLED = "hdmi_control_enabled";
    /** The kernel caps the brightness at the LED's maximum. */
    private static final String LED_ON = "255";
    private static final String LED_OFF = "0";

    private final Context mContext;

    public OutputModeManagerApi30(Context context) {
        mContext = context;
    }

    /**
     * Sets the TV's preferred mode, or 1080p60hz when the TV reports none.
     */
    @Override
    public void setDefaultResolution() {
        String mode = DEFAULT_MODE;
        try {
            for (String line : FileUtils.readLines(HDMI_DISP_CAP_PATH, CHARSET)) {
                // The first line ending with "*" wins; e.g. "1080p60hz*" gives "1080p60hz".
                if (line.trim().endsWith("*")) {
                    mode = line.trim().replace("*", "");
                    break;
                }
            }
        } catch (IOException e) {
            // Without readable capabilities the default mode is still written.
            Log.i(TAG, "No HDMI capabilities: " + e.getMessage());
        }
        write(DISPLAY_MODE_PATH, mode);
    }

    /**
     * The current output mode, or null when it cannot be read.
     */
    @Override
    public String getCurrentResolution() {
        try {
            // trim drops the node's trailing newline, so the value compares with plain mode names.
            return FileUtils.readFileToString(DISPLAY_MODE_PATH, CHARSET).trim();
        } catch (IOException e) {
            Log.i(TAG, "Cannot read the output mode: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean getHdmiCecStatus() {
        // A missing setting counts as on; only the value 1 is treated as on.
        return Settings.Global.getInt(mContext.getContentResolver(), HDMI_CONTROL_ENABLED, 1) == 1;
    }

    @Override
    public void controlPowerLed(boolean status) {
        write(POWER_LED_PATH, status ? LED_ON : LED_OFF);
    }

    /**
     * Failures are logged and never thrown, so callers cannot tell whether the write happened.
     */
    private void write(File file, String value) {
        try {
            FileUtils.writeStringToFile(file, value, CHARSET);
            Log.i(TAG, "Wrote " + value + " to " + file);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + value + " to " + file + ": " + e.getMessage());
        }
    }
}
