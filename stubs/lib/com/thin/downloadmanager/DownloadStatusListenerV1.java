// Stand-in for com.thin.downloadmanager.DownloadStatusListenerV1 (ThinDownloadManager, not served by
// any registry we can reach): the download events, delivered on the main looper.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
