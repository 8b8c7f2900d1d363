/* Stand-in for the Facebook SDK's setup class (the real SDK can't be had here). */
package com.facebook;

public final class FacebookSdk {

    private static boolean debugEnabled;

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
