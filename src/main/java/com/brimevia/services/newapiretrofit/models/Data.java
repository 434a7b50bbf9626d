package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the handshake and refresh answers: the tokens with their lifetimes in seconds and,
 * on a refused handshake, the lock order with its grace period (days) and retry timeout (minutes).
 */
public class Data {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Seconds: 3600 is one hour, or 3,600,000 ms once multiplied by 1000.
     */
    @SerializedName("expires_in")
    private Long expiresIn;
    @SerializedName("refresh_expires_in")
    private Long refreshExpiresIn;
    /**
     * Boxed, like every field here, so a key missing from the answer stays null rather than false
     * or 0; unboxing such a null throws.
     */
    private Boolean lock;
    private Integer gracePeriod;
    private Integer timeout;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public Long getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public Boolean getLock() {
        return lock;
    }

    public Integer getGracePeriod() {
        return gracePeriod;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
