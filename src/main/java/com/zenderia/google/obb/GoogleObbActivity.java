package com.zenderia.google.obb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Fetches the expansion file (GoogleObbUtil starts it when the file is missing or wrong) and
 * reports the outcome through GoogleObbUtil.notifyCheck: no storage, failed, done or cancelled.
 */
public class GoogleObbActivity extends Activity {

    private TextView statusView;

    private final IDownloaderClient client = new IDownloaderClient() {
        @Override
        public void onDownloadStateChanged(int newState) {
            // Once the screen has reported (e.g. Back), later download states are not reported.
            if (isFinishing()) {
                return;
            }
            statusView.setText("Download state: " + newState);
            if (newState == IDownloaderClient.STATE_COMPLETED) {
                finishWith(GoogleObbUtil.checkObbResult.DOWNLOAD_SUC);
            } else if (newState == IDownloaderClient.STATE_FAILED_UNLICENSED
                    || newState == IDownloaderClient.STATE_FAILED) {
                finishWith(GoogleObbUtil.checkObbResult.DOWNLOAD_FAILED);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setText("Downloading game data...");
        setContentView(statusView);

        // The file goes to shared storage, which must be there.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            finishWith(GoogleObbUtil.checkObbResult.SD_NULL);
            return;
        }
        GoogleObbUtil util = GoogleObbUtil.getInstance();
        DownloaderClientMarshaller.startDownloadServiceIfRequired(this, util.getPublicKey(), util.getSALT(), client);
    }

    @Override
    public void onBackPressed() {
        finishWith(GoogleObbUtil.checkObbResult.USER_CANCEL);
    }

    private void finishWith(GoogleObbUtil.checkObbResult result) {
        GoogleObbUtil.getInstance().notifyCheck(result);
        finish();
    }
}
