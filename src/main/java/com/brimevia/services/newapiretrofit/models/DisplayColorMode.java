package com.brimevia.services.newapiretrofit.models;

import android.content.res.Configuration;

/**
 * Color capability of the screen, as the configuration reports it.
 */
public enum DisplayColorMode {
    /**
     * Serialize with getValue, not name(): the wire strings are lowercase.
     */
    STANDARD("standard"),
    WIDE_COLOR_GAMUT("wide_color_gamut"),
    HDR("hdr");

    private final String value;

    DisplayColorMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** HDR wins over wide color gamut when the screen has both. */
    public static DisplayColorMode fromConfiguration(Configuration configuration) {
        // isScreenHdr and isScreenWideColorGamut exist from API 26 on.
        if (configuration.isScreenHdr()) {
            return HDR;
        }
        return configuration.isScreenWideColorGamut() ? WIDE_COLOR_GAMUT : STANDARD;
    }
}
