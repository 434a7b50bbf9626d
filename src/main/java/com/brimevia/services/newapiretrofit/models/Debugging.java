package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of debug: whether the backend has the box in debugging, and in which mode.
 */
public class Debugging {
    /**
     * There are no accessors here; the field names double as the JSON keys.
     */
    private boolean isDebugging;
    private String debugMode;

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
