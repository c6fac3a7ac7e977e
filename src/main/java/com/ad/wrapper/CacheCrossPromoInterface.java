/*
 * Contract of the cross promo module: show cached ads, hand out the banner view and sizes, report
 * what is cached, and pick the next creative of each kind.
 */
package com.ad.wrapper;

import android.view.View;

/**
 * Implemented by the cross promo module, which serves the ads it has cached.
 */
public interface CacheCrossPromoInterface {
    void ShowInterstitial();

    void ShowVideoBanner();

    View GetBanner();

    int GetBannerHeight();

    int GetBannerWidth();

    int GetVideoHeight();

    int GetVideoWidth();

    boolean hasCachedInterstitial();

    boolean hasCachedBanner();

    boolean hasCachedVideo();

    void changeInterstitial();

    void changeBanner();

    void changeVideo();
}
