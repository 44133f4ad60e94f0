/*
 * Stands in for com.google.android.vending.expansion.downloader.IDownloaderClient (the app-store
 * expansion-file downloader library, not served).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What a screen waiting for expansion files is told by the download service.
 */
public interface IDownloaderClient {

    /**
     * The store refused the download because the app is not licensed (the only state the stand-in
     * service reaches).
     */
    int STATE_FAILED_UNLICENSED = 15;

    /**
     * The client is bound to the service; the messenger reaches the service.
     */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
