/* Stand-in for Google Play Games' players client (Play Games can't be had here): the current player
 * is the one the signed-in account carries; an account without a player id fails with status 4. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        final String playerId = account.getPlayerId();
        final String displayName = account.getDisplayName();
        if (playerId == null) {
            return Task.forException(new ApiException(4));
        }
        return Task.forResult((Player) new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        });
    }
}
