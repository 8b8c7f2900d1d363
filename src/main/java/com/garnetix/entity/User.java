/*
 * Holds one account's id, token, display name and type, fixed at construction; only the extra JSON
 * text can be replaced later.
 */
package com.garnetix.entity;

/**
 * The logged-in account. The extra data is the server's JSON text, e.g.
 * {"email_binding":false,"user_type":"guest"}.
 */
public class User {

    private final String userId;
    private final String token;
    private final String displayName;
    private final String userType;
    /**
     * Not final, unlike the others: setExtraData replaces the whole JSON text, not single keys.
     */
    private String extraData;

    public User(String userId, String token, String displayName, String userType, String extraData) {
        this.userId = userId;
        this.token = token;
        this.displayName = displayName;
        this.userType = userType;
        this.extraData = extraData;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * "guest", "garnetix" (e-mail account) or "googlegame".
     */
    public String getUserType() {
        return userType;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
