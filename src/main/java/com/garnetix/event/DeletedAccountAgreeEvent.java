package com.garnetix.event;

/**
 * The user agreed to delete the account (posted by the agreement page).
 */
public class DeletedAccountAgreeEvent extends ResultEvent {

    public DeletedAccountAgreeEvent(int code) {
        super(code);
    }
}
