package com.brimevia.services.newapiretrofit.models;

import android.media.AudioDeviceInfo;

/**
 * Kind of an audio output, taken from an AudioDeviceInfo type; its value is the output code that
 * the status reports.
 */
public class SoundType {

    /**
     * Output codes sent in the status.
     */
    public enum Output {
        UNKNOWN(0), SPEAKER(1), HDMI(2), HDMI_ARC(3), SPDIF(4), BLUETOOTH(5), USB(6), WIRED(7), LINE(8);

        private final int value;

        Output(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Output value;

    /**
     * Instances come only from fromType, which makes a new one on every call. Compare getValue()
     * results, not the SoundType objects.
     */
    private SoundType(Output value) {
        this.value = value;
    }

    public Output getValue() {
        return value;
    }

    /**
     * Several platform types share one code: earpiece counts as SPEAKER, eARC as HDMI_ARC, and SCO
     * as BLUETOOTH. Any type not listed maps to UNKNOWN, sent as 0.
     */
    public static SoundType fromType(int audioDeviceType) {
        switch (audioDeviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return new SoundType(Output.SPEAKER);
            case AudioDeviceInfo.TYPE_HDMI:
                return new SoundType(Output.HDMI);
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                return new SoundType(Output.HDMI_ARC);
            // A digital line output is reported as SPDIF, not as LINE.
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                return new SoundType(Output.SPDIF);
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return new SoundType(Output.BLUETOOTH);
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return new SoundType(Output.USB);
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return new SoundType(Output.WIRED);
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_AUX_LINE:
                return new SoundType(Output.LINE);
            default:
                return new SoundType(Output.UNKNOWN);
        }
    }
}
