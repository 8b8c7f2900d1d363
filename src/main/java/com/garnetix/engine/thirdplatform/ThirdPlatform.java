/*
 * Contract each third-party sign-in platform implements: a name used for lookup, config
 * parameters, login with a callback, bind, logout, account deletion, and the text and icon
 * resources for its button.
 */
package com.garnetix.engine.thirdplatform;

import android.app.Activity;

import com.garnetix.utils.NotProguard;

/**
 * 三方平台接口，例如facebook,google game等等
 */
public interface ThirdPlatform extends NotProguard {



    interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed();

    }

    String getName();

    String getParam(String key);

    void requestLogin(LoginCallback callback);

    void requestBind();

    void requestLogout();

    boolean isSupportGoogle();

    int getResourceLoginText();

    int getIconResource();

    //注销
    void deleteAccount(Activity activity);

}
