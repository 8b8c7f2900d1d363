package com.garnetix.network;

import org.json.JSONObject;

/**
 * Makes an e-mail account. On success the username and password are handed back as they were sent,
 * with the new user id and the password hash the server keeps.
 */
public abstract class RegisterRequest extends ApiRequest {

    private final String username;
    private final String password;

    public RegisterRequest(String username, String password, String email) {
        super("register", json("username", username, "password", password, "email", email));
        this.username = username;
        this.password = password;
    }

    @Override
    protected final void onSuccess(JSONObject data) {
        onRegisterSuccess(username, password, data.optString("user_id"), data.optString("pw_hash"));
    }

    @Override
    protected final void onFailure(int code, String msg) {
        onRegisterFailed(code, msg);
    }

    public abstract void onRegisterSuccess(String username, String password, String uid, String pwHash);

    public abstract void onRegisterFailed(int code, String msg);
}
