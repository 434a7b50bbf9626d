// Stand-in for com.thin.downloadmanager.DefaultRetryPolicy (ThinDownloadManager, not served by any
// registry we can reach): a socket timeout and how often a failed attempt is tried again, each
// retry waiting longer by the backoff multiplier.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 1;
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private int currentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int currentRetryCount;

    int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Counts a failed attempt; true while another attempt is allowed. */
    boolean retry() {
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * DEFAULT_BACKOFF_MULT);
        return currentRetryCount <= DEFAULT_MAX_RETRIES;
    }
}
