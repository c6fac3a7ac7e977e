/*
 * Holds one process-wide ad controller, built from the first activity passed to getInstance. The
 * constructor reads a persisted disable flag. When ads are not disabled, it starts the banner,
 * interstitial and video handlers and registers itself with Event for disable requests; rewarded
 * video starts in every case. disableAd saves the flag, sets it in memory and forwards the call to
 * each registered listener on the UI thread. Cross-promo calls delegate to CacheCrossPromo, and
 * the two show methods are gated on the disabled flag, the static needed flags and a cache check.
 * Config getters read ProjectParser and fall back to defaults when it throws.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.view.View;

import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;
import com.ssd.ssdconfigsparser.ProjectParser;
import com.ssd.utils.Logger;
import com.ssd.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Instance class of wrapper application. Starts the ad type handlers and passes ad disabling on to the registered listeners.
 */
public class AdInstance implements DisableAdAppListener {
    private static final String TAG = "SSDLOG-Wrapper-adinstans";
    static final String AD_PREFERENCE = "amad_storage";
    static final String DISABLE_AD_KEY = "disable_ad";
    public Activity currentActivity;
    /**
     * Volatile so the double-checked lock in getInstance never sees a half-built instance.
     */
    private static volatile AdInstance instance;
    private boolean isAdDisabled;
    private Set<DisableAdAppListener> disableAdAppListeners = new LinkedHashSet<>();
    public static Activity getActivity;
    public static boolean isCrossPromoStandardNeeded = false;
    public static boolean isCrossPromoInterstitialNeeded = false;
    public static boolean isCrossPromoVideoNeeded = false;

    /**
     * @return Instance class for current SDK. If it does not exist yet, it will be created.
     */
    public static AdInstance getInstance(Activity activity) {
        // After the first call, the activity argument is ignored; currentActivity stays the first
        // activity.
        if (instance == null) {
            synchronized (AdInstance.class) {
                if (instance == null) {
                    try {
                        instance = new AdInstance(activity);
                    } catch (Exception e) {
                        // Constructor failures are rethrown unchecked, so callers need no try
                        // block.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return instance;
    }

    AdInstance(Activity activity) {
        currentActivity = activity;
        getActivity = activity;
        // The flag persists across launches, so after one disableAd the next start skips the three
        // ad types below.
        isAdDisabled = SharedPreferenceUtils.getBoolean(currentActivity, AD_PREFERENCE, DISABLE_AD_KEY);

        if (isAdDisabled) {
            Logger.i(TAG, "Ads disabled");
        } else {
            Banner.getInstance(this, currentActivity).start();
            Interstitial.getInstance(this, currentActivity).start();
            Video.getInstance(this, currentActivity).start();

            // Registered only when ads are enabled, since a disabled instance has nothing to
            // switch off.
            Event.setDisableAdAppListener(this);
        }
        // Started outside the branch, so rewarded video stays available even after ads are
        // disabled.
        RewardedVideo.getInstance(this, currentActivity).start();


        Logger.i(TAG, "Ads not disabled");
    }

    public void ChangeCrossPromoBanner() {
        CacheCrossPromo.changeBanner();
    }

    public void ChangeCrossPromoInterstitialBanner() {
        CacheCrossPromo.changeInterstitial();
    }

    public void ChangeCrossPromoVideoBanner() {
        CacheCrossPromo.changeVideo();
    }

    public View GetCrossPromoBanner() {
        return CacheCrossPromo.GetBanner();
    }

    public Integer GetCrossPromoBannerHeight() {
        return CacheCrossPromo.GetBannerHeight();
    }

    public Integer GetCrossPromoBannerWidth() {
        return CacheCrossPromo.GetBannerWidth();
    }

    public Integer GetCrossPromoVideoHeight() {
        return CacheCrossPromo.GetVideoHeight();
    }

    public Integer GetCrossPromoVideoWidth() {
        return CacheCrossPromo.GetVideoWidth();
    }

    public void ShowCrossPromoInterstitial() {
        // All three conditions must hold; after a show, CacheCrossPromo is asked to change the
        // interstitial.
        if (!isAdDisabled && isCrossPromoInterstitialNeeded && hasCrossPromoInterstitialCached()) {
            CacheCrossPromo.ShowInterstitial();
            ChangeCrossPromoInterstitialBanner();
        }
    }

    public void ShowCrossPromoVideoBanner() {
        // Same gate as the interstitial: disabled flag, needed flag, then cache check.
        if (!isAdDisabled && isCrossPromoVideoNeeded && hasCrossPromoVideoCached()) {
            CacheCrossPromo.ShowVideoBanner();
            ChangeCrossPromoVideoBanner();
        }
    }

    void addDisableAdAppListener(DisableAdAppListener listener) {
        // The LinkedHashSet drops duplicates and keeps registration order for notifications.
        disableAdAppListeners.add(listener);
    }

    @Override
    public void disableAd(DisableAdListener interstitial) {
        // Persisted first, so the setting survives even if a listener below fails.
        SharedPreferenceUtils.putBoolean(currentActivity, AD_PREFERENCE, DISABLE_AD_KEY, true);
        isAdDisabled = true;
        for (final DisableAdAppListener disableAdAppListener : disableAdAppListeners) {
            // Each listener runs through runOnUiThread: at once when already on the UI thread,
            // otherwise queued, with a null argument.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableAdAppListener.disableAd(null);
                }
            });
        }
    }

    @Override
    public boolean isAdDisabled() {
        return isAdDisabled;
    }

    public boolean isDisableAutoInterstitial() {
        // Stays false when the project config cannot be read or parsed.
        boolean disableAutoInterstitial = false;

        try {
            disableAutoInterstitial = ProjectParser.getInstance(currentActivity).getDisableAutoInterstitial();
        } catch (IOException | JSONException e) {
            Logger.e(TAG, e);
        }

        return disableAutoInterstitial;
    }

    public String verticalBannerPosition() {
        // Kept as "bottom" when the config cannot be read.
        String verticalBannerPosition = "bottom";

        try {
            verticalBannerPosition = ProjectParser.getInstance(currentActivity).getVerticalBannerPosition();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return verticalBannerPosition;
    }

    public String horizontalBannerPosition() {
        // Kept as "center" when the config cannot be read.
        String horizontalBannerPosition = "center";

        try {
            horizontalBannerPosition = ProjectParser.getInstance(currentActivity).getHorizontalBannerPosition();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return horizontalBannerPosition;
    }

    public boolean enableCross() {
        // Cross-promo stays off when the config cannot be read.
        boolean enableCross = false;
        try {
            enableCross = ProjectParser.getInstance(currentActivity).getCrossAd();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return enableCross;
    }

    /**
     * The cache checks ask CacheCrossPromo directly and ignore the disabled flag.
     */
    public boolean hasCrossPromoBannerCached() {
        return CacheCrossPromo.hasCachedBanner();
    }

    public boolean hasCrossPromoInterstitialCached() {
        return CacheCrossPromo.hasCachedInterstitial();
    }

    public boolean hasCrossPromoVideoCached() {
        return CacheCrossPromo.hasCachedVideo();
    }
}
