/*
 * Drives video ads through a VideoInterface. It loads a video on the main thread, shows it on
 * request, and turns the SDK callbacks into events on Wrapper.events marked with type video. A
 * single shared adCheckRunnable on a main-looper Handler does the loading. start posts it at once,
 * while show and a failed load repost it 15 seconds later, each removing any pending run first so
 * at most one is queued. The AdInstance's disabled state is checked before each load and show, and
 * disableAd cancels the pending load.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;
import com.ssd.events.SdkListener;
import com.ssd.utils.Logger;

public class Video extends ShowInterstitial implements DisableAdAppListener {
    private static final String TAG = "SSDLOG-Wrapper-video";
    private static volatile Video instance;
    private static AdInstance adInstance;
    private static VideoInterface videoInterface;
    private static Activity activity;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Overwrites the static adInstance and activity, so an earlier construction's state is
     * replaced. Auto interstitials are hooked only when the AdInstance does not disable them.
     */
    public Video(AdInstance singleAdInstance, Activity activity) {
        adInstance = singleAdInstance;
        this.activity = activity;
        Logger.d(TAG, "Video initialization");
        adInstance.addDisableAdAppListener(this);
        Event.setVideoAppListener(this);
        if (!singleAdInstance.isDisableAutoInterstitial()) {
            Event.setUnityAppListener(this);
        }
        Event.setInterstitialAppListener(this);
    }

    public static Video getInstance(AdInstance singleAdInstance, Activity activity) {
        if (Video.instance == null) {
            synchronized (Video.class) {
                try {
                    Video.instance = new Video(singleAdInstance, activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return Video.instance;
    }

    /**
     * A null interface is ignored, so once an interface is set it cannot be cleared here.
     */
    public static void setVideoListener(VideoInterface videoInterface) {
        if (videoInterface != null) {
            Video.videoInterface = videoInterface;
        }
    }

    /**
     * When an interface is set, a Video must already have been constructed, because adInstance is
     * only assigned in the constructor.
     */
    public static void show() {
        Logger.d(TAG, "Try to show video");
        if (videoInterface != null) {
            adInstance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adInstance.isAdDisabled()) {
                        handler.removeCallbacks(adCheckRunnable);
                        handler.postDelayed(adCheckRunnable, 15000);
                        videoInterface.showVideo();
                    } else {
                        Logger.i(TAG, "can't show video, ads disabled");
                    }
                }
            });
        } else {
            Logger.d(TAG, "Video didn't integrated");
        }
    }

    @Override
    public void disableAd(DisableAdListener disableAdListener) {
        Rx.publish(Wrapper.events, Rx.DISABLE_AD, TAG);
        handler.removeCallbacks(adCheckRunnable);
        if (videoInterface != null) {
            videoInterface.disableAd();
        }
    }

    public void start() {
        handler.removeCallbacks(adCheckRunnable);
        handler.post(adCheckRunnable);
    }

    @Override
    public boolean isAdDisabled() {
        return adInstance.isAdDisabled();
    }

    /**
     * Runs on the main thread through handler and does nothing when no interface is set.
     */
    private static Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (adInstance.isAdDisabled()) {
                Logger.i(TAG, "Can't load video banner, ads disabled");
            } else {
                if (videoInterface != null) {
                    // Loads with the activity given at construction, not with
                    // adInstance.currentActivity as show does.
                    videoInterface.loadVideo(activity, sdkListener);
                }
            }
        }
    };

    private static SdkListener sdkListener = new SdkListener() {
        @Override
        public void loaded(String msg) {
            // The SDK message becomes the event sender, so loaded("x") emits
            // {id=interstitial_loaded, sender=x, type=video}.
            Rx.publish(Wrapper.events, Rx.INTERSTITIAL_LOADED, msg, Rx.TYPE, "video");
        }

        @Override
        public void shown(String msg) {
            Rx.publish(Wrapper.events, Rx.INTERSTITIAL_SHOWN, msg, Rx.TYPE, "video");
        }

        @Override
        public void failed(String msg) {
            Rx.publish(Wrapper.events, Rx.INTERSTITIAL_FAILED, msg, Rx.TYPE, "video");
            handler.removeCallbacks(adCheckRunnable);
            handler.postDelayed(adCheckRunnable, 15000);
        }

        @Override
        public void clicked(String msg) {
            Logger.d(TAG, "video clicked: " + msg);
        }

        @Override
        public void request(String msg) {
            // Request and close events carry no type entry.
            Rx.publish(Wrapper.events, Rx.REQUEST_INTERSTITIAL, msg);
        }

        @Override
        public void closed(String msg) {
            Rx.publish(Wrapper.events, Rx.INTERSTITIAL_CLOSED, msg);
        }

    };
}
