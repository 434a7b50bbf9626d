/*
 * Socket.IO side of the management backend stand-in (the remote-assistance channel): accepts the device's
 * connection (query mac_address, serial_number, token), sends remote_assistance_command_request, records each
 * remote_assistance_command_response and acknowledges each heartbeat.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SocketBackend {

    public static final String REQUEST = "remote_assistance_command_request";
    public static final String RESPONSE = "remote_assistance_command_response";

    private final SocketIOServer server;
    private final Gson gson = new Gson();
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<JsonObject> responses = new ArrayList<>();
    private final Map<UUID, Integer> connectCalls = new ConcurrentHashMap<>();
    private volatile SocketIOClient device;
    private volatile Map<String, String> query = new LinkedHashMap<>();

    SocketBackend(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : client.getHandshakeData().getUrlParams().entrySet()) {
                params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            // netty-socketio 2.0.x calls this twice for an EIO=4 client: when the engine opens and when the
            // namespace connects. Only after the second is the client ready for events.
            int calls = connectCalls.merge(client.getSessionId(), 1, Integer::sum);
            if (calls < ("4".equals(params.get("EIO")) ? 2 : 1)) return;
            connectCalls.remove(client.getSessionId());
            query = params;
            device = client;
            log("connected " + params);
            synchronized (this) {
                notifyAll();
            }
        });
        server.addDisconnectListener(client -> {
            connectCalls.remove(client.getSessionId());
            if (client == device) device = null;
            log("disconnected");
        });
        server.addEventListener("heartbeat", Object.class, (client, data, ack) -> {
            log("heartbeat");
            if (ack.isAckRequested()) ack.sendAckData("ok");
        });
        server.addEventListener(RESPONSE, Object.class, (client, data, ack) -> {
            // The device sends a JSON object; a string carrying one is taken as well.
            JsonObject response = data instanceof String ? gson.fromJson((String) data, JsonObject.class)
                    : gson.toJsonTree(data).getAsJsonObject();
            log("response " + response);
            synchronized (this) {
                responses.add(response);
                notifyAll();
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    public boolean isConnected() {
        SocketIOClient client = device;
        return client != null && client.isChannelOpen();
    }

    /** The query of the device's last connection (mac_address, serial_number, token). */
    public Map<String, String> query() {
        return query;
    }

    public synchronized boolean awaitConnection(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isConnected()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(Math.min(left, 100));
        }
        return true;
    }

    /**
     * Sends a command of this remote_action_type to the connected device, with the device_id of its query's
     * serial number and a new remote_action_id and remote_session_id; extra (may be null) goes as extra_content.
     * Returns the remote_action_id.
     */
    public String sendCommand(int actionType, String extra) {
        JsonObject command = new JsonObject();
        command.addProperty("device_id", query.get("serial_number"));
        command.addProperty("remote_action_type", actionType);
        command.addProperty("remote_action_id", UUID.randomUUID().toString());
        command.addProperty("remote_session_id", UUID.randomUUID().toString());
        if (extra != null) command.addProperty("extra_content", extra);
        sendCommand(command.toString());
        return command.get("remote_action_id").getAsString();
    }

    /** Sends a command given as a JSON object text as it is. */
    public void sendCommand(String json) {
        SocketIOClient client = device;
        if (client == null) throw new IllegalStateException("No device connected");
        try {
            log("request " + json);
            client.sendEvent(REQUEST, mapper.readTree(json));
        } catch (IOException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    public synchronized List<JsonObject> responses() {
        return new ArrayList<>(responses);
    }

    /** Waits for the response whose remote_action_id is actionId; null on timeout. */
    public synchronized JsonObject awaitResponse(String actionId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JsonObject r : responses) {
                if (r.has("remote_action_id") && !r.get("remote_action_id").isJsonNull() && actionId.equals(r.get("remote_action_id").getAsString())) return r;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void log(String message) {
        System.out.println("[backend socket] " + message);
    }
}
