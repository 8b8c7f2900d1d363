package com.garnetix.event.handler;

/**
 * Base of everything registered on the event bus. Subclasses declare their receivers as methods
 * annotated with Handle.
 */
public abstract class EventHandler {
}
