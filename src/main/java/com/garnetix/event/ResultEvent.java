package com.garnetix.event;

/**
 * An outcome posted on the event bus. Codes: 0 success, 1 cancel, 2 failure (payments add 3 for a
 * missing user token and 4 for a server error).
 */
public class ResultEvent {

    private final int code;

    public ResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
