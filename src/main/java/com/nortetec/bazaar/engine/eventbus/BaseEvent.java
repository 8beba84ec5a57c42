package com.nortetec.bazaar.engine.eventbus;

/**
 * Common base of the app's events, so a subscriber can take every one of them at once.
 */
public class BaseEvent {
}
