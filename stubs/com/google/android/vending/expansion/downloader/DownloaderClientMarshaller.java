/*
 * Stands in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (the
 * app-store expansion-file downloader library, not served): starts the download service when the
 * expansion files are missing, and makes the client's stub.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.io.File;

/**
 * The client side of the download service.
 */
public class DownloaderClientMarshaller {

    /**
     * Message to the client: the download state, in arg1, changed.
     */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * startDownloadServiceIfRequired: the expansion files are there.
     */
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    /**
     * startDownloadServiceIfRequired: the download service was started.
     */
    public static final int DOWNLOAD_REQUIRED = 2;

    private DownloaderClientMarshaller() {
    }

    /**
     * Starts the download service unless a main expansion file of this app is in its obb folder.
     *
     * @param notificationClient where a download notification would lead; the stand-in shows none
     * @throws PackageManager.NameNotFoundException declared for the callers' catch; not thrown here
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String suffix = "." + context.getPackageName() + ".obb";
        File[] mainFiles = Helpers.getSaveFilePath(context).listFiles(
                (dir, name) -> name.startsWith("main.") && name.endsWith(suffix));
        if (mainFiles != null && mainFiles.length > 0) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * A stub that passes the service's state messages to the client, and binds to the service on
     * connect.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                if (msg.what != MSG_ONDOWNLOADSTATE_CHANGED) {
                    return false;
                }
                client.onDownloadStateChanged(msg.arg1);
                return true;
            }));
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private boolean bound;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
