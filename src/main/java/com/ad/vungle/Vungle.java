/*
 * Adapts the Vungle publisher SDK to the wrapper's video and rewarded-video interfaces. onCreate
 * reads the app ID from keysJson. Only when that ID is non-empty does it initialise VunglePub with
 * the activity, register one shared EventListener and install both interfaces. Loading stores the
 * caller's listener in a static field and reports loaded at once if an ad is already playable;
 * later playability changes arrive through the shared event listener. Showing copies that format's
 * listener into commonSDKListener before playAd, so the start and end callbacks report to
 * whichever format was shown last.
 */
package com.ad.vungle;

import android.app.Activity;
import android.os.Bundle;

import com.ad.wrapper.RewardedVideoInterface;
import com.ad.wrapper.VideoInterface;
import com.ad.wrapper.Wrapper;
import com.ssd.events.SdkListener;
import com.ssd.events.SdkListenerReward;
import com.ssd.utils.Logger;
import com.ssd.utils.Strings;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle extends Wrapper {
    private static final String TAG = "SSDLOG-Vungle";
    final VunglePub vunglePub = VunglePub.getInstance();

    /**
     * These listener fields are static, so every instance of this class shares them; the load
     * methods set them, and commonSDKListener follows the last show call.
     */
    static SdkListener videoSDKListener;
    static SdkListener commonSDKListener;
    static SdkListenerReward rewardedVideoSDKListener;

    /**
     * A single SDK listener serves both formats; it tells them apart only by comparing
     * commonSDKListener with rewardedVideoSDKListener.
     */
    protected static EventListener commonVungleListener = new EventListener() {

        @Override
        public void onAdEnd(boolean wasSuccessfulView,
                            boolean wasCallToActionClicked) {
            Logger.d(TAG, "onAdEnd. vungle = " + wasSuccessfulView + "\t wasCallToActionClicked = " + wasCallToActionClicked);
            // Closed goes to whichever listener was current at show time, for either format.
            commonSDKListener.closed("Vungle");
            // only a fully watched rewarded video grants the reward
            if (commonSDKListener.equals(rewardedVideoSDKListener)) {
                if (wasSuccessfulView) {
                    // The amount 3 is passed through as a fixed value, whatever ad was shown.
                    rewardedVideoSDKListener.rewarded("Vungle",3);
                }
            }
        }

        @Override
        public void onAdStart() {
            Logger.d(TAG, "onAdStart");
            commonSDKListener.shown("Vungle");
        }

        @Override
        public void onAdUnavailable(String reason) {
            Logger.d(TAG, " VunglePub.playAd() was called, but no ad was available to play.\t" + reason);
            // Failure is reported to the rewarded listener, when one is registered, whichever format
            // was requested.
            if (rewardedVideoSDKListener != null) {
                rewardedVideoSDKListener.failed("Vungle");
            }
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Logger.d(TAG, "onAdPlayableChanged. isAdPlayable = " + isAdPlayable);
            // The SDK reports one playable ad, so both registered formats are told it is loaded.
            if (rewardedVideoSDKListener != null && isAdPlayable) {
                rewardedVideoSDKListener.loaded("Vungle");
            }
            if (videoSDKListener != null && isAdPlayable) {
                videoSDKListener.loaded("Vungle");
            }
        }

        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView,
                                int watchedMillis,
                                int videoDurationMillis) {
            Logger.d(TAG, String.format("Deprecate method onVideoView. isCompletedView = %s, watchedMillis = %s, videoDurationMillis = %s", isCompletedView, watchedMillis, videoDurationMillis));
        }

    };

    private RewardedVideoInterface rewardedVideoInterface = new RewardedVideoInterface() {

        @Override
        public void loadRewarded(Activity activity, SdkListenerReward sdkListener) {
            // Only the first non-null listener is kept; later calls with another listener are
            // ignored while the field is set, and nothing in this class clears it.
            if (sdkListener != null && rewardedVideoSDKListener == null) {
                rewardedVideoSDKListener = sdkListener;
                if (vunglePub.isAdPlayable()) {
                    rewardedVideoSDKListener.loaded("Vungle");
                }
            }
        }

        @Override
        public void showRewarded() {
            // With no playable ad, nothing is played and no callback fires.
            if (vunglePub.isAdPlayable()) {
                if (rewardedVideoSDKListener != null) {
                    commonSDKListener = rewardedVideoSDKListener;
                }
                vunglePub.playAd();
            }
        }
    };

    private VideoInterface videoInterface = new VideoInterface() {

        @Override
        public void disableAd() {
            Logger.d(TAG, "DisableAd");
            // Once cleared, playability changes no longer reach the video listener, and the next
            // loadVideo can register a listener again.
            videoSDKListener = null;
        }

        @Override
        public void loadVideo(Activity activity, SdkListener sdkListener) {
            // Only the first non-null listener is kept; a fresh registration reports request
            // before any loaded.
            if (sdkListener != null && videoSDKListener == null) {
                videoSDKListener = sdkListener;
                videoSDKListener.request("Vungle");
                if (vunglePub.isAdPlayable()) {
                    videoSDKListener.loaded("Vungle");
                }
                Logger.d(TAG, "try reload listener");
            }
        }

        @Override
        public void showVideo() {
            if (vunglePub.isAdPlayable()) {
                if (videoSDKListener != null) {
                    commonSDKListener = videoSDKListener;
                }
                vunglePub.playAd();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // optString gives an empty string when the key is missing, so a missing key also skips
        // initialisation.
        String appID = keysJson.optString("VungleApplicationID");

        if (!Strings.isStringEmptyOrNull(appID)) {
            vunglePub.init(activity, appID);
            vunglePub.setEventListeners(commonVungleListener);
            Logger.d(TAG, "VungleApplicationID = " + appID);
            setRewardedVideoInterface(rewardedVideoInterface);
            setVideoInterface(videoInterface);
        }

        // An error is logged only when the key exists but is empty; a missing key stays silent.
        if (keysJson.has("VungleApplicationID") && Strings.isStringEmptyOrNull(appID)) {
            Logger.e(TAG, "VungleApplicationID is empty");
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the shared listener so SDK callbacks stop reaching the static listener fields
        // after destroy.
        vunglePub.clearEventListeners();
    }

    @Override
    public void onPause() {
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        vunglePub.onResume();
    }
}
