/*
 * Adds one callback that passes the reward amount along with the same string.
 */
package com.ssd.events;

/**
 * SdkListener of a rewarded network, which also reports the reward.
 */
public interface SdkListenerReward extends SdkListener {
    void rewarded(String type, int value);
}
