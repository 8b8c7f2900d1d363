package com.garnetix.event.exevent;

/**
 * The game activity started.
 */
public class ActivityStartEvent {
}
