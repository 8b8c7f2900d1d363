package com.garnetix.event.handler;

import com.garnetix.event.BindEmailEvent;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

import core.AppHost;

/**
 * Told once how binding an e-mail ended, then unregistered. Closing the login screen posts the
 * upgrade cancel, which ends the binding too.
 */
public abstract class BindEmailHandler extends EventHandler {

    public abstract void onSuccess(String email);

    public abstract void onFailed();

    public abstract void onCancel();

    @Handle(BindEmailEvent.class)
    private void onBindEvent(BindEmailEvent event) {
        AppHost.getInstance().getEventBus().unregister(this);
        if (event.getCode() == 0) {
            onSuccess(event.getEmail());
        } else {
            onFailed();
        }
    }

    @Handle(UserUpgradeEvent.class)
    private void onClosed(UserUpgradeEvent event) {
        if (event.getCode() == 1) {
            AppHost.getInstance().getEventBus().unregister(this);
            onCancel();
        }
    }
}
