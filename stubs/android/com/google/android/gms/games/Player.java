/* Stand-in for Google Play Games' player (Play Games can't be had here). */
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();

    String getDisplayName();
}
