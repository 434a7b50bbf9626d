// Stand-in for the maker's speed-test library (a LibreSpeed client): where results are reported,
// read with Gson from res/raw/telemetry_config.json.
package com.brimevia.speedtestlibrary.core.config;

/**
 * Telemetry settings. With level "disabled" no result is sent; otherwise the result is posted to
 * server + path, and shareURL (with %s for the test id) names the page that shows it.
 */
public class TelemetryConfig {
    public static final String LEVEL_DISABLED = "disabled";

    private String telemetryLevel = LEVEL_DISABLED;
    private String server;
    private String path;
    private String shareURL;

    public boolean isEnabled() {
        return telemetryLevel != null && !LEVEL_DISABLED.equals(telemetryLevel);
    }

    public String getServer() {
        return server;
    }

    public String getPath() {
        return path;
    }

    public String getShareURL() {
        return shareURL;
    }
}
