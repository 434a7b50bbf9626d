package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Body of socket/set: the state of the remote-assistance socket.
 */
public class SocketStatus {
    /**
     * Sent as a plain number. A status that was never set goes out as 0.
     */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
