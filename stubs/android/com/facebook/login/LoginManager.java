/* Stand-in for the Facebook SDK's LoginManager (the real SDK and its login screen can't be had
 * here): login starts an activity with the action ACTION_LOGIN for REQUEST_CODE, whose answer comes
 * back through onActivityResult: RESULT_OK with the extras "access_token", "user_id", "name" and
 * optionally "link" signs that user in; RESULT_CANCELED cancels; an "error" extra is an error. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String token = data == null ? null : data.getStringExtra("access_token");
                if (token == null) {
                    throw new FacebookException("login answered without an access token");
                }
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(accessToken.getUserId(),
                        data.getStringExtra("name"), data.getStringExtra("link")));
                return new LoginResult();
            }
        });
    }

    /** The permissions asked for go along as the String list extra "permissions". */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
