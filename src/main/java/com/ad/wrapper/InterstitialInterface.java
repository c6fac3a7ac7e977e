/*
 * Contract of a static interstitial network: load with an SdkListener for callbacks, show, and
 * stop the ad.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.SdkListener;

/**
 * Implemented by a static interstitial network.
 */
public interface InterstitialInterface {
    void loadInterstitial(Activity activity, SdkListener sdkListener);

    void showInterstitial();

    void disableAd();
}
