package com.garnetix.event.handler;

import com.garnetix.entity.User;

/**
 * Told how switching accounts ended. UserManager calls it when the login screen reports.
 */
public abstract class SwitchUserHandler {

    public abstract void onUserCancel();

    public abstract void onOldUserLogout(User user);

    public abstract void onNewUserLogin(User user);

    public abstract void onLoginFailed();
}
