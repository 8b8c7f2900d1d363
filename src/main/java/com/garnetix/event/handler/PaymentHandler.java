/*
 * Maps payment outcome codes to callbacks and forwards the third-party screen's close as
 * onTPPFinish.
 */
package com.garnetix.event.handler;

import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.PaymentTPPEvent;

import core.AppHost;

/**
 * Told how a payment ended (then unregistered) and when the third-party payment screen closes.
 */
public abstract class PaymentHandler extends EventHandler {

    public abstract void onPaymentSuccess(PaymentEvent paymentEvent);

    public abstract void onUserCancel();

    public abstract void onPaymentFailed();

    public abstract void onTPPFinish();

    public abstract void onUserTokenUnavailable();

    public abstract void onServerError();

    @Handle(PaymentEvent.class)
    private void onPaymentEvent(PaymentEvent event) {
        // Unregistered before the callback runs, so the callback may start a new payment that
        // registers this same handler again.
        AppHost.getInstance().getEventBus().unregister(this);
        switch (event.getCode()) {
            case 0:
                onPaymentSuccess(event);
                break;
            case 1:
                onUserCancel();
                break;
            case 3:
                onUserTokenUnavailable();
                break;
            case 4:
                onServerError();
                break;
            // Code 2 and any code other than 0, 1, 3 and 4 count as plain failure.
            default:
                onPaymentFailed();
                break;
        }
    }

    @Handle(PaymentTPPEvent.class)
    private void onTppEvent(PaymentTPPEvent event) {
        // The event's code is ignored and the handler stays registered.
        onTPPFinish();
    }
}
