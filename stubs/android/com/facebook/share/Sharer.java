/* Stand-in for the Facebook SDK's Sharer (the real SDK can't be had here): its share result. */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
