package com.garnetix.network;

import org.json.JSONObject;

import java.util.Map;

/**
 * Logs in through a third platform ("google"): the server logs in or creates the platform account.
 * With isBind the platform is linked to the logged-in account instead; with a userId that account
 * (which must be linked to the same platform user) is deleted.
 */
public abstract class LoginRequest2 extends ApiRequest {

    public LoginRequest2(String type, String idToken, Map<String, String> tpMap, boolean isBind, String userId) {
        super("tp_login", json("type", type, "id_token", idToken, "tp_uid", tpMap.get("tp_uid"),
                "display_name", tpMap.get("display_name"), "email", tpMap.get("email"),
                "bind", isBind, "delete_user_id", userId));
    }

    @Override
    protected final void onSuccess(JSONObject data) {
        onLoginSuccess(data.optString("user_id"), data.optString("token"), data.optString("nickname"),
                data.optString("username"), data.optString("pw_hash"), data.optString("ext"));
    }

    @Override
    protected final void onFailure(int code, String msg) {
        onLoginFailed(code, msg);
    }

    public abstract void onLoginSuccess(String userId, String token, String nickname, String username,
                                        String pwHash, String extjson);

    public abstract void onLoginFailed(int code, String msg);
}
