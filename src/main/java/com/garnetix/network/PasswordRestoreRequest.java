package com.garnetix.network;

import org.json.JSONObject;

/**
 * Asks the server to send the account's password reset to its e-mail.
 */
public abstract class PasswordRestoreRequest extends ApiRequest {

    public PasswordRestoreRequest(String username) {
        super("restore_password", json("username", username));
    }

    @Override
    protected final void onSuccess(JSONObject data) {
        onSuccess();
    }

    public abstract void onSuccess();
}
