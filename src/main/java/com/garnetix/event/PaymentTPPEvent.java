package com.garnetix.event;

/**
 * The third-party payment screen finished.
 */
public class PaymentTPPEvent extends ResultEvent {

    public PaymentTPPEvent(int code) {
        super(code);
    }
}
