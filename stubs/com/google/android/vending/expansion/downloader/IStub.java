/*
 * Stands in for com.google.android.vending.expansion.downloader.IStub (the app-store expansion-file
 * downloader library, not served).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * The client side of the link to the download service.
 */
public interface IStub {

    /**
     * The messenger through which the service reaches the client.
     */
    Messenger getMessenger();

    /**
     * Binds to the download service; once bound the client's onServiceConnected is called.
     */
    void connect(Context c);

    /**
     * Unbinds from the download service if bound.
     */
    void disconnect(Context c);
}
