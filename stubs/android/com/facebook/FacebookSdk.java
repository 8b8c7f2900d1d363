/* Stand-in for the Facebook SDK's setup class (the real SDK can't be had here): its debug switch
 * has nothing to log here. */
package com.facebook;

public final class FacebookSdk {

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
