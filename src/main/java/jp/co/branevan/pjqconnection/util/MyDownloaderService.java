package jp.co.branevan.pjqconnection.util;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, started by MainViewGroupActivity when an expansion
 * file is missing. It holds no store key; the store refuses it as unlicensed.
 */
public class MyDownloaderService extends DownloaderService {
}
