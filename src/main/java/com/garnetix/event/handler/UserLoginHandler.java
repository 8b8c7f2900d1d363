/*
 * Turns a login event into exactly one of three callbacks: 0 success with the event's user, 1
 * cancel, any other code failure.
 */
package com.garnetix.event.handler;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserLoginEvent;

import core.AppHost;

/**
 * Told once how a login flow ended, then unregistered.
 */
public abstract class UserLoginHandler extends EventHandler {

    public abstract void onLoginSuccess(User user);

    public abstract void onUserCancel();

    public abstract void onLoginFailed();

    @Handle(UserLoginEvent.class)
    private void onLoginEvent(UserLoginEvent event) {
        // Removed first, so a callback that starts another login may register this handler again.
        AppHost.getInstance().getEventBus().unregister(this);
        if (event.getCode() == 0) {
            onLoginSuccess(event.getUser());
        } else if (event.getCode() == 1) {
            onUserCancel();
        } else {
            onLoginFailed();
        }
    }
}
