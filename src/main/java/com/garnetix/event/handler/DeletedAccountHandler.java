/*
 * Turns the two account-deletion events into callbacks: an agree event with code 0 calls onAgree,
 * and a deletion event calls DeletedSuccess on 0 or DeletedFailed on anything else.
 */
package com.garnetix.event.handler;

import com.garnetix.event.DeletedAccountAgreeEvent;
import com.garnetix.event.DeletedAccountEvent;
import com.garnetix.event.Handle;

/**
 * Stays registered: told each time the deletion agreement is accepted and each time a deletion
 * ends.
 */
public abstract class DeletedAccountHandler extends EventHandler {

    public abstract void onAgree();

    public abstract void DeletedSuccess();

    public abstract void DeletedFailed();

    @Handle(DeletedAccountAgreeEvent.class)
    private void onAgreeEvent(DeletedAccountAgreeEvent event) {
        // Agree events with any non-zero code are dropped without a callback.
        if (event.getCode() == 0) {
            onAgree();
        }
    }

    @Handle(DeletedAccountEvent.class)
    private void onDeletedEvent(DeletedAccountEvent event) {
        if (event.getCode() == 0) {
            DeletedSuccess();
        } else {
            DeletedFailed();
        }
    }
}
