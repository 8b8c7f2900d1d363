/* Stand-in for the APK expansion downloader library's service starter (the library and Play's
 * licence service can't be had here): a download needs Play's licence check, whose stand-in always
 * refuses, so the client is told STATE_FAILED_UNLICENSED (on the main looper). */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DownloaderClientMarshaller {

    public static void startDownloadServiceIfRequired(Context context, String publicKey, byte[] salt,
                                                      final IDownloaderClient client) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }
}
