/* Stand-in for Google Play services' sign-in client (Play services and its sign-in screen can't be
 * had here): the sign-in intent has the action ACTION_SIGN_IN and, when the options request an ID
 * token, the extra "server_client_id" it is for; its answer comes back through the activity's
 * onActivityResult (see GoogleSignInResult). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
    /** The status of a silent sign-in with no account to use. */
    static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("server_client_id", options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Task.forResult(GoogleSignIn.lastAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.forResult(null);
    }
}
