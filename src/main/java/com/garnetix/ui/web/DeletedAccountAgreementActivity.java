/*
 * Shows a localized, multi-page account-deletion agreement from bundled HTML assets in a WebView
 * and reports the user's choice. onCreate picks a language, enables JavaScript, queues the first
 * page and registers JavascriptBridge as "JsObject" for the page to call. Finish posts a
 * DeletedAccountAgreeEvent before closing, while Cancel and the confirm button close without
 * posting. ToNext loads only URLs that isAgreementAssetUrl accepts, and every load runs through
 * the WebView's own queue.
 */
package com.garnetix.ui.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.garnetix.R;
import com.garnetix.event.DeletedAccountAgreeEvent;

import java.util.Locale;

import core.AppHost;
import util.Logger;
import util.ResourceUtil;

public class DeletedAccountAgreementActivity extends Activity {

    public Button confirmButton;
    public WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayout(this, "garnetix_deleted_account_agreement"));

        // init view
        confirmButton = findViewById(R.id.deleted_account_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeletedAccountAgreementActivity.this.finish();
            }


        });

        // pick the agreement page language, English by default
        String language = Locale.getDefault().getLanguage();
        // The bare code from getLanguage() is compared with each Locale's toString(); any language
        // not matched keeps "en", so the first page is then delete_account_en_1.html.
        String languageName = "en";
        if (Locale.FRENCH.toString().equals(language) || Locale.FRANCE.toString().equals(language)) {
            languageName = "fr";
        } else if (Locale.GERMAN.toString().equals(language) || Locale.GERMANY.toString().equals(language)) {
            languageName = "de";
        } else if (Locale.CHINA.toString().equals(language) || Locale.CHINESE.toString().equals(language)) {
            languageName = "zh";
        }
        Logger.log("mawt" + language);

        webView = findViewById(R.id.deleted_account_webview);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        // The load is posted, so it runs after onCreate returns, by which time the bridge below is
        // already registered for the first page.
        loadUrlInWebView("file:///android_asset/delete_account_" + languageName + "_1.html");
        webView.addJavascriptInterface(new JavascriptBridge(), "JsObject");
    }

    private static boolean isAgreementAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..")
                && !path.contains("\\");
    }

    /**
     * Bridge methods are called off the main thread, so the load is posted to the WebView rather
     * than run directly.
     */
    public final void loadUrlInWebView(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    public class JavascriptBridge {

        @JavascriptInterface
        public void Cancel() {
            DeletedAccountAgreementActivity.this.finish();
        }

        @JavascriptInterface
        public void Finish() {
            AppHost.getInstance().getEventBus().post(new DeletedAccountAgreeEvent(0));
            DeletedAccountAgreementActivity.this.finish();
        }

        @JavascriptInterface
        public void ToNext(final String url) {
            if (!isAgreementAssetUrl(url)) {
                Logger.log("mawt ignored url " + url);
                return;
            }
            loadUrlInWebView(url);
        }
    }

}
