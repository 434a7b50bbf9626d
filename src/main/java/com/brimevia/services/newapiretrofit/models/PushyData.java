package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Body of push/set: the token the push service gave this box.
 */
public class PushyData {
    /**
     * Sent under the key "notificationId". Gson leaves a null token out of the JSON.
     */
    private String notificationId;

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
