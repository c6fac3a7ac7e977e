/*
 * Reached through Event, which answers false for readiness when nothing implements this.
 */
package com.ssd.events;

/**
 * The game's rewarded video requests.
 */
public interface RewardedVideoAppListener {
    boolean isRewardedVideoReady();

    void showRewardedVideo();

    void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener);
}
