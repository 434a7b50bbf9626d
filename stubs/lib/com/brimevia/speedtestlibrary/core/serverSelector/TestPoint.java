// Stand-in for the maker's speed-test library (a LibreSpeed client): the test server, read with
// Gson from res/raw/server.json.
package com.brimevia.speedtestlibrary.core.serverSelector;

/**
 * A speed-test server: its base address and the paths of its download, upload, ping and
 * IP-info endpoints, relative to the base.
 */
public class TestPoint {
    private String name;
    private String server;
    private String dlURL;
    private String ulURL;
    private String pingURL;
    private String getIpURL;

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDlURL() {
        return dlURL;
    }

    public String getUlURL() {
        return ulURL;
    }

    public String getPingURL() {
        return pingURL;
    }

    public String getGetIpURL() {
        return getIpURL;
    }
}
