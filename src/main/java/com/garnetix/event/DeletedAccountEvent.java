package com.garnetix.event;

/**
 * An account deletion finished.
 */
public class DeletedAccountEvent extends ResultEvent {

    public DeletedAccountEvent(int code) {
        super(code);
    }
}
