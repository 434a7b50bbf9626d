// Stand-in for com.thin.downloadmanager.ThinDownloadManager (not served by any registry we can
// reach): downloads each request with OkHttp on a background thread into its destination file,
// sending the custom headers and retrying per the request's DefaultRetryPolicy; the listener is
// called on the main looper, exactly once with complete or failed (a cancel counts as failed).
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThinDownloadManager {

    private static final String TAG = "ThinDownloadManager";

    private static final int ERROR_CANCELLED = 1;
    private static final int ERROR_IO = 2;
    private static final int ERROR_BAD_REQUEST = 3;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor =
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Requests not yet finished, with the call of their current attempt (or none before it starts). */
    private final Map<DownloadRequest, Call[]> active = new ConcurrentHashMap<>();

    /** Queues the download and returns its id. */
    public int add(final DownloadRequest request) {
        active.put(request, new Call[1]);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        // The id comes from a counter and is never set on the request here, unlike the library,
        // which stores it on the request before queuing it.
        return nextId.getAndIncrement();
    }

    /** Stops every unfinished download; their listeners get onDownloadFailed. */
    public void cancelAll() {
        for (DownloadRequest request : active.keySet()) {
            request.cancel();
            Call[] call = active.get(request);
            if (call != null && call[0] != null) {
                call[0].cancel();
            }
            fail(request, ERROR_CANCELLED, "Download cancelled");
        }
    }

    /** Ends the worker threads; the manager takes no new downloads afterwards. */
    public void release() {
        executor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        Request httpRequest;
        try {
            Request.Builder builder = new Request.Builder().url(request.getUri().toString());
            for (Map.Entry<String, String> header : request.getCustomHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            httpRequest = builder.build();
        } catch (IllegalArgumentException | NullPointerException e) {
            fail(request, ERROR_BAD_REQUEST, "Invalid request: " + e.getMessage());
            return;
        }
        File destination = new File(request.getDestinationURI().getPath());
        DefaultRetryPolicy policy = request.getRetryPolicy();

        while (!request.isCancelled()) {
            int timeout = policy.getCurrentTimeout();
            Call call = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(httpRequest);
            Call[] holder = active.get(request);
            if (holder == null) {
                return;
            }
            holder[0] = call;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    if (response.code() >= 500 && policy.retry()) {
                        Log.w(TAG, "Server error " + response.code() + ", retrying " + request.getUri());
                        continue;
                    }
                    fail(request, response.code(), "HTTP " + response.code() + " " + response.message());
                    return;
                }
                writeBody(request, response.body(), destination);
                complete(request);
                return;
            } catch (IOException e) {
                destination.delete();
                if (request.isCancelled()) {
                    return;
                }
                if (!policy.retry()) {
                    fail(request, ERROR_IO, e.toString());
                    return;
                }
                Log.w(TAG, "Download attempt failed (" + e + "), retrying " + request.getUri());
            }
        }
    }

    private void writeBody(final DownloadRequest request, ResponseBody body, File destination) throws IOException {
        final long total = body.contentLength();
        long downloaded = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (request.isCancelled()) {
                    throw new IOException("Download cancelled");
                }
                out.write(buffer, 0, read);
                downloaded += read;
                final int progress = total > 0 ? (int) (downloaded * 100 / total) : -1;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long done = downloaded;
                    final DownloadStatusListenerV1 listener = request.getStatusListener();
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(request, total, done, progress);
                            }
                        });
                    }
                }
            }
        }
    }

    private void complete(final DownloadRequest request) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (active.remove(request) != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete(request);
                }
            });
        }
    }

    private void fail(final DownloadRequest request, final int errorCode, final String errorMessage) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (active.remove(request) != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(request, errorCode, errorMessage);
                }
            });
        }
    }
}
