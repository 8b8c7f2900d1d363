/* Stand-in for the Facebook SDK's share content base class (the real SDK can't be had here). */
package com.facebook.share.model;

public abstract class ShareContent {
}
