/*
 * Full-screen, title-less activity that opens the URL passed in the "url" intent extra in an
 * AdvancedWebView with a progress bar. The activity registers itself as the view's listener so
 * page start and finish show and hide the bar, while a WebChromeClient feeds load progress into
 * it. Lifecycle and activity-result calls are forwarded to the view, and back presses are checked
 * with the view before the activity closes with result code 2.
 */
package com.garnetix.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import util.ResourceUtil;

public class TPPWebview extends Activity implements AdvancedWebView.AdvancedWebViewListener {

    public AdvancedWebView webView;

    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayout(this, "garnetix_tppwebview"));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        progressBar = findViewById(ResourceUtil.getId(this, "garnetix_tpp_webview_pb"));

        webView = findViewById(ResourceUtil.getId(this, "garnetix_tpp_webview"));
        webView.setListener(this, this);
        webView.setMixedContentAllowed(false);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
    }

    public void closeActivityOnclick(View view) {
        // back button
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When isBackAllowed returns false the press is consumed and the activity stays open.
        if (!webView.isBackAllowed()) {
            return;
        }
        // The caller receives result code 2 with an empty Intent.
        Intent intent = new Intent();
        this.setResult(2, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The view is paused before the activity's own onPause and resumed after its onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // The view is released before the activity is torn down.
        webView.release();
        super.onDestroy();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }
}
