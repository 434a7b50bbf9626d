package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Answer of help/pairing: the code a support agent asks for to find this box.
 */
public class DataPairing {
    /**
     * Null when the answer has no pairingCode key; renaming the field changes the key.
     */
    private String pairingCode;

    public String getPairingCode() {
        return pairingCode;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
