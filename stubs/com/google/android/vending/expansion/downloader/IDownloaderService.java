/*
 * Stands in for com.google.android.vending.expansion.downloader.IDownloaderService (the app-store
 * expansion-file downloader library, not served).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The download service as a client sees it.
 */
public interface IDownloaderService {

    /**
     * Registers the messenger of the client's stub; the service reports its state to it.
     */
    void onClientUpdated(Messenger clientMessenger);
}
