/*
 * Receives the upgrade flow's UserUpgradeEvent and turns its code into one of three callbacks,
 * removing itself from the bus first so one registration hears one outcome.
 */
package com.garnetix.event.handler;

import com.garnetix.entity.User;
import com.garnetix.event.Handle;
import com.garnetix.event.UserUpgradeEvent;

import core.AppHost;

/**
 * Told once how binding a guest account to a platform ended, then unregistered.
 */
public abstract class UserUpgradeHandler extends EventHandler {

    public abstract void onUpgradeSuccess(User user);

    public abstract void onUserCancel();

    public abstract void onUpgradeFailed();

    @Handle(UserUpgradeEvent.class)
    private void onUpgradeEvent(UserUpgradeEvent event) {
        AppHost.getInstance().getEventBus().unregister(this);
        // 1 is the cancel that OriginalLoginActivity.cancelFlow posts; every code other than 0 and
        // 1 is a failure.
        if (event.getCode() == 0) {
            onUpgradeSuccess(event.getUser());
        } else if (event.getCode() == 1) {
            onUserCancel();
        } else {
            onUpgradeFailed();
        }
    }
}
