package com.garnetix.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of TPPWebview: reports page starts, finishes and errors to its listener and walks
 * back through its history before letting Back close the screen.
 */
public class AdvancedWebView extends WebView {

    public interface AdvancedWebViewListener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private AdvancedWebViewListener listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, AdvancedWebViewListener listener) {
        this.listener = listener;
        // Payment pages run scripts.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdvancedWebView.this.listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AdvancedWebView.this.listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdvancedWebView.this.listener.onPageError(errorCode, description, failingUrl);
            }
        });
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Nothing to do: this view starts no activities (no file chooser).
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Goes one page back and returns false while there is history, else true.
     */
    public boolean isBackAllowed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void release() {
        stopLoading();
        destroy();
    }
}
