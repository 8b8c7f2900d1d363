package com.garnetix.utils;

/**
 * Marker for classes whose names must survive shrinking, because they are looked up by name
 * (ThirdPlatformManager loads platforms by class name).
 */
public interface NotProguard {
}
