package com.ssd.events;

/**
 * Game-side video listener. The wrapper keeps it and calls none of its methods.
 */
public interface VideoListener {
}
