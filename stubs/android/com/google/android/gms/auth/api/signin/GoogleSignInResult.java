/* Stand-in for Google Play services' sign-in result (Play services can't be had here): the sign-in
 * screen's answer is a success when it carries the extra "email" (with "player_id", "display_name"
 * and, when one was requested, "id_token"); that account then becomes the last signed-in one. No
 * intent or no account: refused. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    private GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Stand-in only: used by Auth.GoogleSignInApi. */
    public static GoogleSignInResult fromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount(data.getStringExtra("id_token"),
                data.getStringExtra("email"), data.getStringExtra("player_id"), data.getStringExtra("display_name"));
        return new GoogleSignInResult(GoogleSignIn.lastAccount);
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
