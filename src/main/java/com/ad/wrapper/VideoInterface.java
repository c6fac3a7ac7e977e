/*
 * Contract of a video interstitial network: load with an SdkListener, show, and stop the ad.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.SdkListener;

/**
 * Implemented by a video interstitial network.
 */
public interface VideoInterface {
    void loadVideo(Activity activity, SdkListener sdkListener);

    void showVideo();

    void disableAd();
}
