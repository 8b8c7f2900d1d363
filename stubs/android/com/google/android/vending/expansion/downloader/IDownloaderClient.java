/* Stand-in for the APK expansion downloader library's client interface (the library can't be had
 * here): the download states the app reacts to. */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {

    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED = 16;

    void onDownloadStateChanged(int newState);
}
