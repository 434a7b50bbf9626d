/*
 * Stand-in for the management backend (the server that commands the boxes), on this machine.
 * REST on {@link #REST_PORT} under "/api/" (the app's box_services_url and box_services_url2 + "api/check/version"),
 * every answer in the {error, data} envelope of NewResponse, built from the request, from what the device
 * stored with earlier calls and from the JSON files in stubs/backend/data (one per GET path, "/" written "_").
 * Socket.IO on {@link #SOCKET_PORT} (see {@link SocketBackend}). Files put in {@link #filesDir()} are served
 * under "/files/" (see {@link #fileUrl(String)}). Every request is recorded.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class BackendServer {

    public static final int REST_PORT = 8088;
    public static final int SOCKET_PORT = 8089;
    private static final String BASE = "http://127.0.0.1:" + REST_PORT + "/";

    /** One recorded request. path is relative to the REST base ("handshake", "lock/set", "check/version"), or "files/<name>". */
    public static final class Call {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Call(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + (body.length() > 500 ? body.length() + " bytes" : body));
        }
    }

    /** Kept so the level set on it stays: the stand-in logs each call itself. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final MockWebServer web = new MockWebServer();
    private final SocketBackend socket = new SocketBackend(SOCKET_PORT);
    private final File dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
    private File filesDir = new File(System.getProperty("backend.files", "target/backend-files"));
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Issued tokens and when they expire (ms). */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    /** Bodies the device stored (by the PUT/POST path) and the data the operator set (by the GET path). */
    private final Map<String, JsonElement> stored = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> operatorData = new ConcurrentHashMap<>();
    private volatile JsonObject handshakeRefusal;
    private volatile boolean refreshRefused;

    public BackendServer start() throws IOException {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return onRequest(request);
            }
        });
        web.start(InetAddress.getByName("127.0.0.1"), REST_PORT);
        socket.start();
        return this;
    }

    public void stop() {
        socket.stop();
        try {
            web.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SocketBackend socket() {
        return socket;
    }

    // ---- for tests: what was asked ----

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) if (c.path.equals(path)) out.add(c);
        return out;
    }

    public Call lastCall(String path) {
        List<Call> list = calls(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Waits until there are at least count calls to path; returns the last one, or null on timeout. */
    public Call awaitCall(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (calls) {
            while (calls(path).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                calls.wait(left);
            }
        }
        return lastCall(path);
    }

    // ---- for tests: the operator's side ----

    /** Replaces the data a GET path answers (what the data file holds) with json. */
    public void setData(String path, String json) {
        operatorData.put(path, JsonParser.parseString(json));
    }

    /** Every issued access token becomes unknown: authenticated calls answer 403. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Access and refresh tokens become unknown: refresh answers 401, so the device must hand-shake again. */
    public void expireAllTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** The next handshakes answer 401 with this lock order (Data keys lock, gracePeriod in days, timeout in minutes). */
    public void refuseHandshake(boolean lock, int gracePeriod, int timeout) {
        JsonObject data = new JsonObject();
        data.addProperty("lock", lock);
        data.addProperty("gracePeriod", gracePeriod);
        data.addProperty("timeout", timeout);
        handshakeRefusal = data;
    }

    /** The next refreshes answer 403. */
    public void refuseRefresh() {
        refreshRefused = true;
    }

    public File filesDir() {
        filesDir.mkdirs();
        return filesDir;
    }

    public static String fileUrl(String name) {
        return BASE + "files/" + name;
    }

    // ---- REST ----

    private MockResponse onRequest(RecordedRequest request) {
        String full = request.getRequestUrl().encodedPath();
        String path = full.startsWith("/api/") ? full.substring(5) : full.substring(1);
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : request.getHeaders().names()) headers.put(name.toLowerCase(), request.getHeader(name));
        Call call = new Call(request.getMethod(), path, request.getRequestUrl().query(),
                Collections.unmodifiableMap(headers), request.getBody().readUtf8());
        MockResponse response;
        try {
            response = answer(call);
        } catch (Exception e) {
            e.printStackTrace();
            response = error(500, e.toString(), null);
        }
        System.out.println("[backend] " + call + " -> " + response.getStatus());
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        return response;
    }

    private MockResponse answer(Call call) throws IOException {
        switch (call.path) {
            case "handshake":
                return handshake(call);
            case "refresh":
                return refresh(call);
            case "check/version":
                return ok(data("check/version"));
        }
        if (call.path.startsWith("files/")) return file(call.path.substring("files/".length()));
        if (call.path.startsWith("speedtest/")) return speedTest(call);

        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return error(401, "Missing access token", null);
        Long expiry = accessTokens.get(auth.substring("Bearer ".length()));
        if (expiry == null || expiry < System.currentTimeMillis()) return error(403, "Token expired or unknown", null);

        JsonElement body = call.body.isEmpty() || String.valueOf(call.header("Content-Type")).startsWith("multipart")
                ? JsonNull.INSTANCE : JsonParser.parseString(call.body);
        switch (call.method + " " + call.path) {
            case "GET device":
                return ok(device());
            case "GET lock":
                return ok(storedOr("lock/set", "lock"));
            case "GET release":
                return ok(storedOr("release/set", "release"));
            case "GET update/ota":
                // What the operator set for this path, else every ROM of rom.json is on offer.
                return ok(operatorData.getOrDefault("update/ota", data("rom")));
            case "GET rom":
                return ok(romsWithId(call.query == null ? "" : call.query.replaceFirst("^id=", "")));
            case "GET ota/rebootcheck":
                // The ROM the device registered before rebooting, if any.
                return ok(stored.getOrDefault("ota/register", JsonNull.INSTANCE));
            case "DELETE ota/unregister":
                stored.remove("ota/register");
                return ok(JsonNull.INSTANCE);
            case "POST upload/log":
            case "POST upload/screenshot":
                JsonObject received = new JsonObject();
                received.addProperty("bytes", call.body.length());
                return ok(received);
        }
        if (call.method.equals("GET")) {
            JsonElement data = data(call.path);
            return data != null ? ok(data) : error(404, "Not found: " + call.path, null);
        }
        if (call.method.equals("PUT") || call.method.equals("POST")) {
            // lock/set, release/set, push/set, status/set, socket/set, devicecontrol/set, devicerom/set,
            // ota/register, failure/*: stored and echoed.
            stored.put(call.path, body);
            return ok(body);
        }
        return error(404, "Not found: " + call.method + " " + call.path, null);
    }

    private MockResponse handshake(Call call) {
        String mac = call.header("device-mac-address");
        String serial = call.header("device-serial-number");
        if (mac == null || mac.isEmpty() || serial == null || serial.isEmpty()) {
            return error(400, "Missing device-mac-address or device-serial-number", null);
        }
        if (handshakeRefusal != null) return error(401, "Device refused", handshakeRefusal);
        return ok(issueTokens());
    }

    private MockResponse refresh(Call call) {
        if (refreshRefused) return error(403, "Refresh refused", null);
        String token = call.header("refresh-token");
        Long expiry = token == null ? null : refreshTokens.remove(token);
        if (expiry == null || expiry < System.currentTimeMillis()) return error(401, "Refresh token expired or unknown", null);
        return ok(issueTokens());
    }

    private JsonObject issueTokens() {
        JsonObject lifetimes = data("handshake").getAsJsonObject();
        long expiresIn = lifetimes.get("expires_in").getAsLong();
        long refreshExpiresIn = lifetimes.get("refresh_expires_in").getAsLong();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        accessTokens.put(access, now + TimeUnit.SECONDS.toMillis(expiresIn));
        refreshTokens.put(refresh, now + TimeUnit.SECONDS.toMillis(refreshExpiresIn));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("expires_in", expiresIn);
        data.addProperty("refresh_expires_in", refreshExpiresIn);
        return data;
    }

    /** device.json with what the device set since: lock, release cycle, push notification id. */
    private JsonElement device() {
        JsonObject device = data("device").getAsJsonObject().deepCopy();
        JsonElement lock = stored.get("lock/set");
        if (lock != null && lock.isJsonObject() && lock.getAsJsonObject().has("isLocked")) {
            device.add("isLocked", lock.getAsJsonObject().get("isLocked"));
        }
        JsonElement release = stored.get("release/set");
        if (release != null && release.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : release.getAsJsonObject().entrySet()) device.add(e.getKey(), e.getValue());
        }
        JsonElement push = stored.get("push/set");
        if (push != null && push.isJsonObject() && push.getAsJsonObject().has("notificationId")) {
            device.add("notificationId", push.getAsJsonObject().get("notificationId"));
        }
        return device;
    }

    private JsonElement storedOr(String setPath, String getPath) {
        JsonElement body = stored.get(setPath);
        return body != null && !body.isJsonNull() ? body : data(getPath);
    }

    /** rom.json's roms whose id is the one asked for. */
    private JsonElement romsWithId(String id) {
        JsonObject all = data("rom").getAsJsonObject();
        JsonObject out = all.deepCopy();
        out.add("roms", new com.google.gson.JsonArray());
        for (JsonElement rom : all.getAsJsonArray("roms")) {
            JsonElement romId = rom.getAsJsonObject().get("id");
            if (romId != null && romId.getAsString().equals(id)) out.getAsJsonArray("roms").add(rom);
        }
        return out;
    }

    /** The operator's data for a GET path, else its data file, else null. */
    private JsonElement data(String path) {
        JsonElement set = operatorData.get(path);
        if (set != null) return set;
        File file = new File(dataDir, path.replace('/', '_') + ".json");
        if (!file.isFile()) return null;
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private MockResponse file(String name) throws IOException {
        File file = new File(filesDir, name);
        if (name.contains("..") || !file.isFile()) return error(404, "No file " + name, null);
        Buffer content = new Buffer().write(Files.readAllBytes(file.toPath()));
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(content);
    }

    /** The speed-test server: the client's address (only loopback reaches it), an empty answer, or ckSize MiB to download. */
    private MockResponse speedTest(Call call) {
        switch (call.path) {
            case "speedtest/getIP":
                return new MockResponse().setBody("127.0.0.1");
            case "speedtest/garbage":
                String size = call.query == null ? null : call.query.replaceAll(".*ckSize=(\\d+).*", "$1");
                byte[] chunk = new byte[1 << 20];
                Buffer body = new Buffer();
                for (int i = size == null || !size.matches("\\d+") ? 10 : Integer.parseInt(size); i > 0; i--) body.write(chunk);
                return new MockResponse().setBody(body);
            case "speedtest/empty":
                return new MockResponse();
            default:
                return error(404, "No " + call.path, null);
        }
    }

    private MockResponse ok(JsonElement data) {
        return envelope(200, null, data);
    }

    /** Error envelope: error.status is the HTTP status as a string, as the client parses it. */
    private MockResponse error(int status, String message, JsonElement data) {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(status));
        error.addProperty("message", status == 401 ? "Unauthorized" : status == 403 ? "Forbidden" : "Error");
        error.addProperty("additionalErrorInfo", message);
        return envelope(status, error, data);
    }

    private MockResponse envelope(int status, JsonObject error, JsonElement data) {
        JsonObject json = new JsonObject();
        json.add("error", error);
        json.add("data", data == null ? JsonNull.INSTANCE : data);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(json));
    }

    /** Starts the stand-in alone (README) and runs until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] REST " + BASE + "api/, Socket.IO http://127.0.0.1:" + SOCKET_PORT
                + ", files from " + server.filesDir().getAbsolutePath());
        Thread.currentThread().join();
    }
}
