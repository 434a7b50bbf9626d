// Stand-in for the maker's speed-test library (a LibreSpeed client): it measures ping and jitter,
// download and upload against the selected server over HTTP (OkHttp), bounded in bytes and time
// by SpeedtestConfig, and reports through a SpeedtestHandler.
package com.brimevia.speedtestlibrary.core;

import com.brimevia.speedtestlibrary.core.config.SpeedtestConfig;
import com.brimevia.speedtestlibrary.core.config.TelemetryConfig;
import com.brimevia.speedtestlibrary.core.serverSelector.TestPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

public class Speedtest {
    private static final int MB = 1024 * 1024;
    private static final int CHUNK = 64 * 1024;
    private static final long REPORT_NS = TimeUnit.MILLISECONDS.toNanos(200);

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    private SpeedtestConfig config = new SpeedtestConfig(new JSONObject());
    private TelemetryConfig telemetryConfig = new TelemetryConfig();
    private TestPoint server;

    public void setSpeedtestConfig(SpeedtestConfig config) {
        this.config = config;
    }

    public void setTelemetryConfig(TelemetryConfig telemetryConfig) {
        this.telemetryConfig = telemetryConfig;
    }

    public void setSelectedServer(TestPoint server) {
        this.server = server;
    }

    /**
     * Runs, on a thread of its own: IP info, ping and jitter, download, upload, then telemetry when
     * enabled. Ends with onEnd, or with onCriticalFailure at the first failed request.
     */
    public void start(final SpeedtestHandler handler) {
        new Thread(() -> {
            try {
                String ipInfo = get(url(server.getServer(), server.getGetIpURL(), null)).trim();
                if (ipInfo.startsWith("{")) {
                    ipInfo = new JSONObject(ipInfo).optString("processedString", ipInfo);
                }
                handler.onIPInfoUpdate(ipInfo);
                double[] pingJitter = ping(handler);
                double dl = download(handler);
                double ul = upload(handler);
                if (telemetryConfig != null && telemetryConfig.isEnabled()) {
                    sendTelemetry(handler, ipInfo, pingJitter, dl, ul);
                }
                handler.onEnd();
            } catch (Exception e) {
                handler.onCriticalFailure(e.toString());
            }
        }, "Speedtest").start();
    }

    /** Ping is the lowest round trip in ms; jitter is smoothed as LibreSpeed does. */
    private double[] ping(SpeedtestHandler handler) throws IOException {
        double ping = -1, jitter = 0, previous = -1;
        int count = config.getCount_ping();
        for (int i = 0; i < count; i++) {
            long t0 = System.nanoTime();
            get(url(server.getServer(), server.getPingURL(), "r=" + Math.random()));
            double rtt = (System.nanoTime() - t0) / 1e6;
            if (previous >= 0) {
                double inst = Math.abs(rtt - previous);
                jitter = inst > jitter ? jitter * 0.3 + inst * 0.7 : jitter * 0.8 + inst * 0.2;
            }
            previous = rtt;
            ping = ping < 0 ? rtt : Math.min(ping, rtt);
            handler.onPingJitterUpdate(ping, jitter, (i + 1) / (double) count);
        }
        return new double[]{ping, jitter};
    }

    /** Reads at most dl_ckSize MB, for at most time_dl_max seconds; the result is in Mbps. */
    private double download(SpeedtestHandler handler) throws IOException {
        long limit = (long) config.getDl_ckSize() * MB;
        long maxNs = TimeUnit.SECONDS.toNanos(config.getTime_dl_max());
        long start = System.nanoTime(), reported = start, bytes = 0;
        Request request = new Request.Builder()
                .url(url(server.getServer(), server.getDlURL(), "ckSize=" + config.getDl_ckSize())).build();
        try (Response response = execute(request)) {
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while (bytes < limit && System.nanoTime() - start < maxNs && (n = in.read(buffer)) != -1) {
                bytes += n;
                if (System.nanoTime() - reported > REPORT_NS) {
                    reported = System.nanoTime();
                    handler.onDownloadUpdate(mbps(bytes, start), progress(bytes, limit, start, maxNs));
                }
            }
        }
        double dl = mbps(bytes, start);
        handler.onDownloadUpdate(dl, 1);
        return dl;
    }

    /** Sends at most ul_ckSize MB of random bytes, for at most time_ul_max seconds; in Mbps. */
    private double upload(final SpeedtestHandler handler) throws IOException {
        final long limit = (long) config.getUl_ckSize() * MB;
        final long maxNs = TimeUnit.SECONDS.toNanos(config.getTime_ul_max());
        final long start = System.nanoTime();
        final long[] sent = {0};
        final byte[] payload = new byte[CHUNK];
        new Random().nextBytes(payload);
        // No content length: the body is sent chunked and may end early at the time limit.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long reported = start;
                while (sent[0] < limit && System.nanoTime() - start < maxNs) {
                    int n = (int) Math.min(CHUNK, limit - sent[0]);
                    sink.write(payload, 0, n);
                    sent[0] += n;
                    if (System.nanoTime() - reported > REPORT_NS) {
                        reported = System.nanoTime();
                        handler.onUploadUpdate(mbps(sent[0], start), progress(sent[0], limit, start, maxNs));
                    }
                }
            }
        };
        execute(new Request.Builder().url(url(server.getServer(), server.getUlURL(), "r=" + Math.random()))
                .post(body).build()).close();
        double ul = mbps(sent[0], start);
        handler.onUploadUpdate(ul, 1);
        return ul;
    }

    /** Posts the result to the telemetry server, which answers "id <test id>". */
    private void sendTelemetry(SpeedtestHandler handler, String ipInfo, double[] pingJitter, double dl, double ul)
            throws IOException {
        RequestBody form = new FormBody.Builder()
                .add("ispinfo", ipInfo)
                .add("dl", format(dl))
                .add("ul", format(ul))
                .add("ping", format(pingJitter[0]))
                .add("jitter", format(pingJitter[1]))
                .build();
        String base = telemetryConfig.getServer();
        String id;
        try (Response response = execute(new Request.Builder()
                .url(url(base, telemetryConfig.getPath(), null)).post(form).build())) {
            id = response.body().string().trim().replaceFirst("^id ", "");
        }
        String shareUrl = telemetryConfig.getShareURL();
        handler.onTestIDReceived(id, shareUrl == null ? null : String.format(url(base, shareUrl, null), id));
    }

    private String get(String url) throws IOException {
        try (Response response = execute(new Request.Builder().url(url).build())) {
            return response.body().string();
        }
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " from " + request.url());
        }
        return response;
    }

    private static String url(String base, String path, String query) {
        if (base.startsWith("//")) {
            base = "https:" + base;
        }
        String url = (base.endsWith("/") ? base : base + "/") + path;
        return query == null ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    private static double mbps(long bytes, long startNs) {
        double seconds = Math.max(System.nanoTime() - startNs, 1) / 1e9;
        return bytes * 8 / 1e6 / seconds;
    }

    private static double progress(long bytes, long limit, long startNs, long maxNs) {
        return Math.min(1, Math.max(bytes / (double) limit, (System.nanoTime() - startNs) / (double) maxNs));
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Receives the results: speeds in Mbps, ping and jitter in ms, progress from 0 to 1 for the
     * current step.
     */
    public static abstract class SpeedtestHandler {
        public abstract void onDownloadUpdate(double dl, double progress);

        public abstract void onUploadUpdate(double ul, double progress);

        public abstract void onPingJitterUpdate(double ping, double jitter, double progress);

        public abstract void onIPInfoUpdate(String ipInfo);

        public abstract void onTestIDReceived(String id, String shareURL);

        public abstract void onEnd();

        public abstract void onCriticalFailure(String err);
    }
}
