package com.garnetix.event;

/**
 * Binding an e-mail to the current account finished.
 */
public class BindEmailEvent extends ResultEvent {

    private final String email;

    public BindEmailEvent(int code, String email) {
        super(code);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
