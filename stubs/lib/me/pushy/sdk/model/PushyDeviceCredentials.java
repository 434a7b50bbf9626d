// Stand-in for me.pushy.sdk.model.PushyDeviceCredentials (Pushy SDK, not served by any registry we
// can reach): the device's Pushy token and auth key.
package me.pushy.sdk.model;

public class PushyDeviceCredentials {
    /**
     * Only the token is held here; the SDK class also carries the auth key.
     */
    public String token;

    public PushyDeviceCredentials(String token) {
        this.token = token;
    }
}
