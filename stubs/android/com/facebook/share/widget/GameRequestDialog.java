/* Stand-in for the Facebook SDK's game request (invite) dialog (the real SDK and its screen can't be
 * had here): show() starts an activity with the action ACTION_GAME_REQUEST for REQUEST_CODE and the
 * extras "title" and "message"; the answer comes back through onActivityResult: RESULT_OK
 * (optional extra "request_id") is a success, RESULT_CANCELED a cancel, an "error" extra an error. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static final String ACTION_GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB03;

    public static class Result {
        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                return new Result(data == null ? null : data.getStringExtra("request_id"));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("title", content.getTitle());
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
