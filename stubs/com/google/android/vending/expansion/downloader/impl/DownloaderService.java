/*
 * Stands in for com.google.android.vending.expansion.downloader.impl.DownloaderService (the
 * app-store expansion-file downloader library, not served): answers as an unpaid store would. It
 * downloads nothing, holds and accepts no key, and reports STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service an app extends (and declares in its manifest). A start asks for a download,
 * which the store refuses as unlicensed; the state goes to the bound client, at once or when it
 * registers.
 */
public abstract class DownloaderService extends Service {

    private Messenger client;
    // 0 until a download is asked for
    private int state;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what != DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
            return false;
        }
        client = msg.replyTo;
        report();
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        report();
        return START_NOT_STICKY;
    }

    private void report() {
        if (client == null || state == 0) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null;
        }
    }
}
