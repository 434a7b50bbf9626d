package com.brimevia.services.newapiretrofit.models;

import android.media.AudioFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio formats an output can take, each with the AudioFormat encodings that belong to it.
 */
public enum SoundFormat {
    PCM(AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT),
    AC3(AudioFormat.ENCODING_AC3),
    E_AC3(AudioFormat.ENCODING_E_AC3, AudioFormat.ENCODING_E_AC3_JOC),
    AC4(AudioFormat.ENCODING_AC4),
    DTS(AudioFormat.ENCODING_DTS),
    DTS_HD(AudioFormat.ENCODING_DTS_HD),
    DOLBY_TRUEHD(AudioFormat.ENCODING_DOLBY_TRUEHD),
    DOLBY_MAT(AudioFormat.ENCODING_DOLBY_MAT),
    AAC(AudioFormat.ENCODING_AAC_LC, AudioFormat.ENCODING_AAC_HE_V1, AudioFormat.ENCODING_AAC_HE_V2,
            AudioFormat.ENCODING_AAC_ELD, AudioFormat.ENCODING_AAC_XHE),
    MP3(AudioFormat.ENCODING_MP3),
    IEC61937(AudioFormat.ENCODING_IEC61937);

    /** What an output reports with no encodings: it takes any encoding. */
    private static final String ANY = "ANY";

    private final int[] encodings;

    SoundFormat(int... encodings) {
        this.encodings = encodings;
    }

    /**
     * Names of the formats found among the encodings, comma-separated in the order above, for
     * example "PCM,AC3,E_AC3". Unknown encodings are left out.
     */
    public static String fromEncodings(int[] encodings) {
        // An empty array yields "ANY", not an empty string. A null array throws.
        if (encodings.length == 0) {
            return ANY;
        }
        List<String> names = new ArrayList<>();
        // The outer loop over values() keeps the output in declaration order, and the break adds
        // each name at most once. For example, {AC3, PCM_16BIT, PCM_FLOAT} gives "PCM,AC3".
        for (SoundFormat format : values()) {
            for (int encoding : encodings) {
                if (format.has(encoding)) {
                    names.add(format.name());
                    break;
                }
            }
        }
        // When none of the encodings is known, the result is an empty string, which is distinct
        // from "ANY".
        return String.join(",", names);
    }

    private boolean has(int encoding) {
        for (int own : encodings) {
            if (own == encoding) {
                return true;
            }
        }
        return false;
    }
}
