package com.garnetix.event.handler;

/**
 * Receives the server's additional payment data (JSON text with "currency" and "symbol").
 */
public abstract class AdditionalHandler {

    public abstract void onCancel();

    public abstract void getAdditionalSuccess(String data);

    public abstract void getAdditionalFailed();
}
