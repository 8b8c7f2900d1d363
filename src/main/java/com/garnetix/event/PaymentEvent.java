package com.garnetix.event;

/**
 * A payment finished with the codes of ResultEvent.
 */
public class PaymentEvent extends ResultEvent {

    public PaymentEvent(int code) {
        super(code);
    }
}
