package com.garnetix.network;

import org.json.JSONObject;

/**
 * Logs in with a username (or e-mail) and a password, which may be the plain one or the stored
 * pw_hash. With both null the server makes a new guest account instead. Either way the account
 * data comes back in the server's order.
 */
public abstract class LoginRequest extends ApiRequest {

    public LoginRequest(String username, String password) {
        super(username == null && password == null ? "guest" : "login",
                json("username", username, "password", password));
    }

    @Override
    protected final void onSuccess(JSONObject data) {
        onLoginSuccess(data.optString("user_id"), data.optString("token"), data.optString("username"),
                data.optString("nickname"), data.optString("pw_hash"), data.optString("sess_token"),
                data.optString("ext"));
    }

    @Override
    protected final void onFailure(int code, String msg) {
        onLoginFailed(code, msg);
    }

    /**
     * extjson is JSON text like {"email_binding":false,"user_type":"guest"}.
     */
    public abstract void onLoginSuccess(String userId, String token, String username, String nickname,
                                        String pwHash, String sessToken, String extjson);

    public abstract void onLoginFailed(int code, String msg);
}
