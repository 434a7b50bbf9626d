// Stand-in for me.pushy.sdk.model.PushyDeviceCredentials (Pushy SDK, not served by any registry we
// can reach): the device's Pushy token and auth key.
package me.pushy.sdk.model;

public class PushyDeviceCredentials {
    public String token;
    public String authKey;

    public PushyDeviceCredentials(String token, String authKey) {
        this.token = token;
        this.authKey = authKey;
    }
}
