package com.ssd.events;

/**
 * Game-side interstitial listener. The wrapper keeps it and calls none of its methods.
 */
public interface InterstitialListener {
}
