/*
 * Each method is reached through the same-named static method of Event, which answers false for
 * the load query when nothing is registered. Block time is in seconds.
 */
package com.ssd.events;

/**
 * The game's interstitial requests.
 */
public interface InterstitialAppListener {
    void showInterstitial();

    void showMandatoryInterstitial();

    void showInterstitialOnExit();

    boolean isInterstitialLoaded();

    void setInterstitialListener(InterstitialListener interstitialListener);

    void setInterstitialBlockTime(int seconds);
}
