package com.garnetix.event.handler;

/**
 * Told how an invite through a platform ended.
 */
public abstract class InviteHandler {

    public abstract void onUserCancel();

    public abstract void onInviteSuccess(String rewardsContent);

    public abstract void onInviteFailed();
}
