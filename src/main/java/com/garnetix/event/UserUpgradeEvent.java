package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * Binding a guest account to a platform finished.
 */
public class UserUpgradeEvent extends ResultEvent {

    private final User user;

    public UserUpgradeEvent(int code, User user) {
        super(code);
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
