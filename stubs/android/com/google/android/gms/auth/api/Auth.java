/* Stand-in for Google Play services' Auth entry point (Play services can't be had here). */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** Reads what the sign-in screen handed back; see GoogleSignInResult. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignInResult.fromIntent(data);
        }
    }
}
