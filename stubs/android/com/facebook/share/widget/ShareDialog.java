/* Stand-in for the Facebook SDK's share dialog (the real SDK and its share screen can't be had
 * here): show() starts an activity with the action ACTION_SHARE for REQUEST_CODE (a link share
 * carries the URL as the extra "link"); the answer comes back through onActivityResult: RESULT_OK
 * is a success, RESULT_CANCELED a cancel, an "error" extra an error. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result();
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
