/*
 * Lets the rest of the app reach the cross promo module without depending on it: the module
 * registers its CacheCrossPromoInterface here, and every static call checks for it before
 * forwarding. Until one is registered, the show calls only log, the size getters return 0,
 * GetBanner returns null, the has-cached checks return false and the change calls do nothing.
 */
package com.ad.wrapper;

import android.view.View;

import com.ssd.utils.Logger;

/**
 * Static holder of the cross promo module's interface. Every call is handed to the interface;
 * with none set, nothing is cached and nothing is shown.
 */
public class CacheCrossPromo {
    private static final String TAG = "SSDLOG-Wrapper-crosspromo";
    /**
     * Package-private, so other code in com.ad.wrapper can read it directly.
     */
    static CacheCrossPromoInterface cacheCrossPromoInterface;

    /**
     * A null argument is ignored, so a set interface cannot be cleared here.
     */
    public static void setCacheCrossPromoInterface(CacheCrossPromoInterface cacheCrossPromoInterface) {
        if (cacheCrossPromoInterface != null) {
            CacheCrossPromo.cacheCrossPromoInterface = cacheCrossPromoInterface;
        }
    }

    public static void ShowInterstitial() {
        if (cacheCrossPromoInterface != null) {
            cacheCrossPromoInterface.ShowInterstitial();
        } else {
            Logger.d(TAG, "Cross promo didn't integrated");
        }
    }

    public static void ShowVideoBanner() {
        if (cacheCrossPromoInterface != null) {
            cacheCrossPromoInterface.ShowVideoBanner();
        } else {
            Logger.d(TAG, "Cross promo didn't integrated");
        }
    }

    public static View GetBanner() {
        // A null view means no banner, so callers check for null before adding the view to a
        // layout.
        return cacheCrossPromoInterface != null ? cacheCrossPromoInterface.GetBanner() : null;
    }

    public static int GetBannerHeight() {
        return cacheCrossPromoInterface != null ? cacheCrossPromoInterface.GetBannerHeight() : 0;
    }

    public static int GetBannerWidth() {
        return cacheCrossPromoInterface != null ? cacheCrossPromoInterface.GetBannerWidth() : 0;
    }

    public static int GetVideoHeight() {
        return cacheCrossPromoInterface != null ? cacheCrossPromoInterface.GetVideoHeight() : 0;
    }

    public static int GetVideoWidth() {
        return cacheCrossPromoInterface != null ? cacheCrossPromoInterface.GetVideoWidth() : 0;
    }

    public static boolean hasCachedBanner() {
        // With no module these return false, so a caller that checks first never reaches a show
        // call that would only log.
        return cacheCrossPromoInterface != null && cacheCrossPromoInterface.hasCachedBanner();
    }

    public static boolean hasCachedInterstitial() {
        return cacheCrossPromoInterface != null && cacheCrossPromoInterface.hasCachedInterstitial();
    }

    public static boolean hasCachedVideo() {
        return cacheCrossPromoInterface != null && cacheCrossPromoInterface.hasCachedVideo();
    }

    public static void changeBanner() {
        // Unlike the show calls, the change calls log nothing when no module is set.
        if (cacheCrossPromoInterface != null) {
            cacheCrossPromoInterface.changeBanner();
        }
    }

    public static void changeInterstitial() {
        if (cacheCrossPromoInterface != null) {
            cacheCrossPromoInterface.changeInterstitial();
        }
    }

    public static void changeVideo() {
        if (cacheCrossPromoInterface != null) {
            cacheCrossPromoInterface.changeVideo();
        }
    }
}
