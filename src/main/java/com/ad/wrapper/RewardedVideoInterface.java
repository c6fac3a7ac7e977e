/*
 * Contract of a rewarded video network: load with an SdkListenerReward, then show. It has no
 * disableAd.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.SdkListenerReward;

/**
 * Implemented by a rewarded video network.
 */
public interface RewardedVideoInterface {
    void loadRewarded(Activity activity, SdkListenerReward sdkListener);

    void showRewarded();
}
