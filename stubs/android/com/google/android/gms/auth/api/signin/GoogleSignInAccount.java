/* Stand-in for Google Play services' signed-in account (Play services can't be had here); it also
 * carries the Play Games player id the sign-in screen handed back. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;
    private final String email;
    private final String playerId;
    private final String displayName;

    GoogleSignInAccount(String idToken, String email, String playerId, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Stand-in only: read by the games stand-in. */
    public String getPlayerId() {
        return playerId;
    }
}
