/*
 * Loads and shows rewarded video through a static RewardedVideoInterface and keeps all state in
 * static fields. start posts adCheckRunnable, which clears isShow and requests a load that reports
 * to sdkListenerReward. loaded sets isLoaded, which isRewardedVideoReady reports, and failed
 * clears it and retries after 15 s. show clears isLoaded, queues the next load 15 s out, calls the
 * adapter and sets isShow. Callbacks are forwarded to rewardedVideoListener when one is set.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ssd.events.Event;
import com.ssd.events.RewardedVideoAppListener;
import com.ssd.events.RewardedVideoListener;
import com.ssd.events.SdkListenerReward;
import com.ssd.utils.Logger;

public class RewardedVideo implements RewardedVideoAppListener {

    private static final String TAG = "SSDLOG-Wrapper-rv";
    private static final String BANNER_TYPE = "2";
    private static volatile RewardedVideo instance;
    private static Activity activity;
    private static AdInstance adInstance;
    private static RewardedVideoInterface rewardedVideoInterface;
    private static RewardedVideoListener rewardedVideoListener;

    static boolean isStart = false;
    /**
     * Ready flag, set by loaded and cleared by failed and by show.
     */
    private static boolean isLoaded;
    /**
     * True from show until the next load cycle starts.
     */
    static boolean isShow = false;
    static final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Double-checked: the inner null test keeps two racing threads from both constructing.
     */
    public static RewardedVideo getInstance(AdInstance adInstance, Activity activity) {
        if(instance == null) {
            synchronized (Banner.class) {
                if (instance == null) {
                    try {
                        instance = new RewardedVideo(adInstance, activity);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Stores the shared adInstance and activity and registers for rewarded-video events. Loading
     * starts only when start is called.
     */
    public RewardedVideo(AdInstance adInstance, Activity activity) {
        RewardedVideo.adInstance = adInstance;
        RewardedVideo.activity = activity;
        Logger.d(TAG, "Rewarded  initialization");
        Event.setRewardedVideoAppListener(this);
    }

    /**
     * Null is ignored, so a set interface cannot be cleared.
     */
    public static void setRewardedVideoInterface(RewardedVideoInterface rewardedVideoInterface) {
        if (rewardedVideoInterface != null) {
            RewardedVideo.rewardedVideoInterface = rewardedVideoInterface;
        }
    }

    /**
     * Of all the callbacks, only failed schedules a retry. shown also publishes rewarded_shown to
     * Wrapper.events.
     */
    private static SdkListenerReward sdkListenerReward = new SdkListenerReward() {
        @Override
        public void request(String type) {
            Logger.d(TAG, String.format("rewarded video request: %s", type));
        }

        @Override
        public void loaded(String type) {
            Logger.d(TAG, String.format("reward video loaded: %s", type));
            isLoaded = true;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoDidReady();
            }
        }

        @Override
        public void failed(String type) {
            Logger.d(TAG, String.format("reward video failed: %s", type));
            isLoaded = false;
            handler.removeCallbacks(adCheckRunnable);
            handler.postDelayed(adCheckRunnable, 15_000);
        }

        @Override
        public void shown(String type) {
            Rx.publish(Wrapper.events, "rewarded_shown", type);
            Logger.d(TAG, String.format("reward video shown: %s", type));
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoWillAppear();
            }
        }

        @Override
        public void clicked(String type) {
            Logger.d(TAG, String.format("reward video clicked: %s", type));
        }

        @Override
        public void closed(String type) {
            Logger.d(TAG, "rewarded video closed: ");
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoDidClosed();
            }
        }

        @Override
        public void rewarded(String type, int value) {
            Logger.d(TAG, String.format("rewarded video rewarded = %s: %s", value, type));
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoRewarded(value);
            }
        }
    };

    @Override
    public boolean isRewardedVideoReady() {
        return isLoaded;
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        // Null is ignored, so an existing listener cannot be removed.
        if (rewardedVideoListener != null) {
            RewardedVideo.rewardedVideoListener = rewardedVideoListener;
        }
    }

    @Override
    public void showRewardedVideo() {
        show();
    }

    /**
     * With no interface set, nothing loads and no retry is queued.
     */
    private static Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {

            isShow = false;
            Logger.d(TAG, "try load rewarded");
            if (rewardedVideoInterface != null) {
                rewardedVideoInterface.loadRewarded(activity, sdkListenerReward);
            }

        }
    };


    /**
     * Consults neither isLoaded nor adInstance.isAdDisabled. On adInstance.currentActivity's UI
     * thread it clears the ready flag and replaces any pending load with one 15 s out. It then
     * asks the adapter to show.
     */
    public static void show() {
        Logger.d(TAG, "Try to show rewarded video");
        if (rewardedVideoInterface != null) {

            adInstance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoaded = false;
                    handler.removeCallbacks(adCheckRunnable);
                    handler.postDelayed(adCheckRunnable, 15_000);
                    rewardedVideoInterface.showRewarded();
                    isShow = true;
                }
            });

        } else {
            Logger.d(TAG, "Rewarded video didn't integrated");
        }
    }

    /**
     * Runs the first load at once, replacing any pending one.
     */
    public void start () {
        isStart = true;
        handler.removeCallbacks(adCheckRunnable);
        handler.post(adCheckRunnable);
    }

}
