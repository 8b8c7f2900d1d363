package com.garnetix.event;

import com.garnetix.entity.User;

/**
 * A login flow finished; the user is set on success.
 */
public class UserLoginEvent extends ResultEvent {

    private final User user;

    public UserLoginEvent(int code, User user) {
        super(code);
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
