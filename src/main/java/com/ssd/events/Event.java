/*
 * Keeps one app-side listener of each kind in static fields and forwards every static game call to
 * it. The wrapper fills the fields through the set...AppListener methods. The game then calls the
 * static methods, and each one checks its field before delegating. The game's own listeners are
 * passed straight on to the app-side listener rather than stored here. So an app-side listener
 * must be set before the game registers its listener, or the game's listener is lost.
 */
package com.ssd.events;

import java.util.Map;

import rx.subjects.SerializedSubject;

/**
 * Static bridge between the game and the wrapper. The wrapper registers its app-side listeners
 * here, and each call of the game is handed to the registered listener; with none registered a
 * call does nothing and a query answers false or 0.
 */
public final class Event {

    private static SerializedSubject<Map<String, Object>, Map<String, Object>> bus;

    /**
     * Static, so there is one listener of each kind per process; a later setter call replaces the
     * earlier one, and setting null turns the matching calls back into no-ops.
     */
    private static UnityAppListener unityAppListener;
    private static InterstitialAppListener interstitialAppListener;
    private static VideoAppListener videoAppListener;
    private static RewardedVideoAppListener rewardedVideoAppListener;
    private static BannerAppListener bannerAppListener;
    private static DisableAdAppListener disableAdAppListener;
    private static InnerInappAppListener innerInappAppListener;

    private Event() {
    }

    public static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {
        bus = events;
    }

    public static void setUnityAppListener(UnityAppListener listener) {
        unityAppListener = listener;
    }

    public static void setInterstitialAppListener(InterstitialAppListener listener) {
        interstitialAppListener = listener;
    }

    public static void setVideoAppListener(VideoAppListener listener) {
        videoAppListener = listener;
    }

    public static void setRewardedVideoAppListener(RewardedVideoAppListener listener) {
        rewardedVideoAppListener = listener;
    }

    public static void setBannerAppListener(BannerAppListener listener) {
        bannerAppListener = listener;
    }

    public static void setDisableAdAppListener(DisableAdAppListener listener) {
        disableAdAppListener = listener;
    }

    public static void setInnerInappAppListener(InnerInappAppListener listener) {
        innerInappAppListener = listener;
    }

    // UnityAppListener

    public static void onApplicationInactive() {
        // With no listener the game's call is dropped, not queued, so calls made before
        // setUnityAppListener have no effect.
        if (unityAppListener != null) {
            unityAppListener.onApplicationInactive();
        }
    }

    public static void onNewScene() {
        if (unityAppListener != null) {
            unityAppListener.onNewScene();
        }
    }

    public static void onPauseScene() {
        if (unityAppListener != null) {
            unityAppListener.onPauseScene();
        }
    }

    public static void onResumeScene() {
        if (unityAppListener != null) {
            unityAppListener.onResumeScene();
        }
    }

    // InterstitialAppListener

    public static void showInterstitial() {
        if (interstitialAppListener != null) {
            interstitialAppListener.showInterstitial();
        }
    }

    public static void showMandatoryInterstitial() {
        if (interstitialAppListener != null) {
            interstitialAppListener.showMandatoryInterstitial();
        }
    }

    public static void showInterstitialOnExit() {
        if (interstitialAppListener != null) {
            interstitialAppListener.showInterstitialOnExit();
        }
    }

    public static boolean isInterstitialLoaded() {
        // The && short-circuits, so with no listener the answer is false and no listener is asked.
        return interstitialAppListener != null && interstitialAppListener.isInterstitialLoaded();
    }

    /**
     * Passed straight on, not stored: if this runs before setInterstitialAppListener, the game's
     * listener is discarded, and a later app-side registration does not receive it.
     */
    public static void setInterstitialListener(InterstitialListener listener) {
        if (interstitialAppListener != null) {
            interstitialAppListener.setInterstitialListener(listener);
        }
    }

    /**
     * The seconds are handed over unchanged; zero or negative values are not checked here.
     */
    public static void setInterstitialBlockTime(int seconds) {
        if (interstitialAppListener != null) {
            interstitialAppListener.setInterstitialBlockTime(seconds);
        }
    }

    // VideoAppListener

    public static void showVideo() {
        if (videoAppListener != null) {
            videoAppListener.showVideo();
        }
    }

    public static void showMandatoryVideo() {
        if (videoAppListener != null) {
            videoAppListener.showMandatoryVideo();
        }
    }

    public static boolean isVideoLoaded() {
        return videoAppListener != null && videoAppListener.isVideoLoaded();
    }

    /**
     * Same pass-through as setInterstitialListener: without a registered video listener the game's
     * listener is dropped.
     */
    public static void setVideoListener(VideoListener listener) {
        if (videoAppListener != null) {
            videoAppListener.setVideoListener(listener);
        }
    }

    // RewardedVideoAppListener

    public static boolean isRewardedVideoReady() {
        // False both when no listener is set and when the set one reports not ready, so callers
        // cannot tell the two apart.
        return rewardedVideoAppListener != null && rewardedVideoAppListener.isRewardedVideoReady();
    }

    public static void showRewardedVideo() {
        if (rewardedVideoAppListener != null) {
            rewardedVideoAppListener.showRewardedVideo();
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        if (rewardedVideoAppListener != null) {
            rewardedVideoAppListener.setRewardedVideoListener(listener);
        }
    }

    // BannerAppListener

    public static int getBannerWidthPixel() {
        // Returns 0 when no listener is set, so a caller sees 0 by 0 pixels and cannot tell that
        // apart from a real zero size.
        return bannerAppListener != null ? bannerAppListener.getBannerWidthPixel() : 0;
    }

    public static int getBannerHeightPixel() {
        return bannerAppListener != null ? bannerAppListener.getBannerHeightPixel() : 0;
    }

    /**
     * Dropped when no banner listener is registered yet, as with the other set...Listener methods.
     */
    public static void setBannerListener(BannerListener listener) {
        if (bannerAppListener != null) {
            bannerAppListener.setBannerListener(listener);
        }
    }

    // DisableAdAppListener

    public static void disableAd(DisableAdListener listener) {
        // Without a registered listener the call does nothing, and isAdDisabled keeps answering
        // false.
        if (disableAdAppListener != null) {
            disableAdAppListener.disableAd(listener);
        }
    }

    public static boolean isAdDisabled() {
        return disableAdAppListener != null && disableAdAppListener.isAdDisabled();
    }

    // InnerInappAppListener

    public static void setInnerInAppListener(InnerInappListener listener) {
        // Passed on only if an inner in-app listener is already registered; otherwise the game's
        // listener is lost.
        if (innerInappAppListener != null) {
            innerInappAppListener.setInnerInAppListener(listener);
        }
    }

    public static void showInnerInApp() {
        if (innerInappAppListener != null) {
            // The game-facing name differs from the listener method it calls.
            innerInappAppListener.showAutoInApp();
        }
    }
}
