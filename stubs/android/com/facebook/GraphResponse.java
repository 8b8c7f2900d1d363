/* Stand-in for the Facebook SDK's Graph API response (the real SDK can't be had here). */
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** Null when the request was answered. */
    public FacebookException getError() {
        return error;
    }
}
