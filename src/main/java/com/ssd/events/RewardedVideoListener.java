/*
 * Callbacks for readiness, appearing, closing and the reward, whose amount arrives as an int.
 */
package com.ssd.events;

/**
 * Game-side rewarded video listener.
 */
public interface RewardedVideoListener {
    void onRewardedVideoDidReady();

    void onRewardedVideoWillAppear();

    void onRewardedVideoDidClosed();

    void onRewardedVideoRewarded(int value);
}
