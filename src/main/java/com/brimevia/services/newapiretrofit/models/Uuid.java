package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Body of uuid/set: the box's uuid as the backend stores it in Device.
 */
public class Uuid {
    /**
     * Sent under the key "uuid". Gson leaves a null value out.
     */
    private String uuid;

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
