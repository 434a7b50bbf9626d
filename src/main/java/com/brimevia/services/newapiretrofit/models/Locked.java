package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Lock state of the box as the backend keeps it (GET lock, PUT lock/set). The reason is left
 * out of the body while it is not set.
 */
public class Locked {
    private Boolean isLocked;
    private Integer reason;

    /**
     * Boxed: null until set, or when the answer lacks the key. Unboxing that null throws.
     */
    public Boolean getIsLocked() {
        return isLocked;
    }

    /**
     * Takes a primitive, so a value set here is never null.
     */
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
