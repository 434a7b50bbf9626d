package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Answer of update/apps/permissions: what each package may ask of device control.
 */
public class Permissions {
    private List<Permission> permissions;

    @Override
    public String toString() {
        // The list is written under the key "permissions". Gson leaves a null list out.
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
