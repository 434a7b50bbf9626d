package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * Resources section of the status: storage, memory, CPU and the remote control.
 */
public class Resources {

    /**
     * Sections that are never set stay null and Gson drops them, so the status may carry only some
     * of them.
     */
    @SerializedName("storage")
    private Storage storage;
    @SerializedName("memory")
    private Memory memory;
    @SerializedName("cpu")
    private Cpu cpu;
    @SerializedName("remote")
    private Rcu remote;

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    public void setCpu(Cpu cpu) {
        this.cpu = cpu;
    }

    public void setRemote(Rcu remote) {
        this.remote = remote;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    /**
     * Size and free space of a volume, in bytes.
     */
    public static class Storage {
        @SerializedName("total")
        private final long total;
        @SerializedName("available")
        private final long available;

        /**
         * Values are kept as given, in bytes. For example, a 16 GiB volume with 4 GiB free is
         * total 17179869184 and available 4294967296.
         */
        public Storage(long total, long available) {
            this.total = total;
            this.available = available;
        }
    }

    /**
     * System memory in bytes; is_low is the platform's low-memory flag.
     */
    public static class Memory {
        @SerializedName("total")
        private final long total;
        @SerializedName("available")
        private final long available;
        @SerializedName("is_low")
        private final boolean isLow;

        public Memory(long total, long available, boolean isLow) {
            this.total = total;
            this.available = available;
            this.isLow = isLow;
        }
    }
}
