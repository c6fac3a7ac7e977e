/*
 * Four lifecycle callbacks, reached through Event.onApplicationInactive and the scene methods;
 * each is a no-op there when nothing is registered.
 */
package com.ssd.events;

/**
 * The game's automatic interstitial triggers, registered only while auto interstitials are on.
 */
public interface UnityAppListener {
    void onApplicationInactive();

    void onNewScene();

    void onPauseScene();

    void onResumeScene();
}
