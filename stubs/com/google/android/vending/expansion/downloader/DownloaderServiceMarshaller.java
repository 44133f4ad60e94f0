/*
 * Stands in for com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller (the
 * app-store expansion-file downloader library, not served): the client's proxy of the download
 * service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Turns service calls into messages to the service's messenger.
 */
public class DownloaderServiceMarshaller {

    /**
     * Message to the service: register the client messenger in replyTo.
     */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    private DownloaderServiceMarshaller() {
    }

    /**
     * The download service reached through the messenger given to onServiceConnected.
     */
    public static IDownloaderService CreateProxy(final Messenger msg) {
        return clientMessenger -> {
            Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
            message.replyTo = clientMessenger;
            try {
                msg.send(message);
            } catch (RemoteException e) {
                Log.w("DownloaderService", "the download service is gone", e);
            }
        };
    }
}
