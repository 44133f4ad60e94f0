/*
 * Stands in for com.google.android.vending.expansion.downloader.DownloadProgressInfo (the app-store
 * expansion-file downloader library, not served).
 */
package com.google.android.vending.expansion.downloader;

/**
 * Progress of a download. The stand-in service never downloads, so none is ever sent.
 */
public class DownloadProgressInfo {
}
