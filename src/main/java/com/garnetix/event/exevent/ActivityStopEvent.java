package com.garnetix.event.exevent;

/**
 * The game activity stopped.
 */
public class ActivityStopEvent {
}
