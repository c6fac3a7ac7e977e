/*
 * Contract of a banner network: hand out its view, start a load that reports to an SdkListener,
 * and stop the ad.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.view.View;

import com.ssd.events.SdkListener;

/**
 * Implemented by a banner network. getBanner's view must carry RelativeLayout.LayoutParams.
 */
public interface BannerInterface {
    View getBanner();

    void loadBanner(Activity activity, SdkListener sdkListener);

    void disableAd();
}
