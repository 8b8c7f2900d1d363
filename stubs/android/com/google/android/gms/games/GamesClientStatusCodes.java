/* Stand-in for Google Play Games' status codes (Play Games can't be had here). */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {

    public static String getStatusCodeString(int statusCode) {
        return "status code " + statusCode;
    }
}
