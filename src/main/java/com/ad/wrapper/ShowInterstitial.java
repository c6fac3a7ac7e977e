/*
 * Receives app and scene callbacks from the event library and turns those that should lead to an
 * interstitial into SHOW_INTERSTITIAL events on Wrapper.events, with this class's TAG as sender.
 * The listener fields and the cooldown are static, so every instance and subclass shares them.
 * Several methods only log, return false or forward to another method of this class.
 */
package com.ad.wrapper;

import android.os.CountDownTimer;

import com.ssd.events.InterstitialAppListener;
import com.ssd.events.InterstitialListener;
import com.ssd.events.UnityAppListener;
import com.ssd.events.VideoAppListener;
import com.ssd.events.VideoListener;
import com.ssd.utils.Logger;

public class ShowInterstitial implements UnityAppListener, InterstitialAppListener, VideoAppListener {
    private static final String TAG = "SSDLOG-Wrapper-si";

    /**
     * 60000 = 60 секунд = 1 минута = стандартное значение
     * <p>
     * Значение меняется при помощи вызова метода "setInterstitialBlockTime",
     * где 1 секунда передается как 1
     */
    public static volatile long INTERSTITIAL_COOLDOWN = 60000;
    public static volatile long interstitialCanShowTimerMillisUntilFinished = 0;
    static InterstitialListener interstitialListener;
    static VideoListener videoListener;
    private static CountDownTimer canShowTimer;

    /**
     * The argument is not used, and the call only publishes a RESTART_TIMER event.
     */
    @Deprecated
    public static void startCanShowTimer(long millisInFuture) {
        Rx.publish(Wrapper.events, Rx.RESTART_TIMER, TAG);
    }

    /**
     * Shows mandatory interstitial on exit
     */
    @Override
    @Deprecated
    public void showInterstitialOnExit() {
        Logger.d(TAG, "onShowInterstitialOnExit");
        // This reaches the same SHOW_INTERSTITIAL event that the scene callbacks publish.
        showMandatoryInterstitial();
    }

    /**
     * Shows interstitial while app inactive
     */
    @Override
    public void onApplicationInactive() {
        Rx.publish(Wrapper.events, Rx.SHOW_INTERSTITIAL, TAG);
    }

    /**
     * Shows interstitial at new scene
     */
    @Override
    public void onNewScene() {
        Rx.publish(Wrapper.events, Rx.SHOW_INTERSTITIAL, TAG);
    }

    @Override
    public void onPauseScene() {
        Rx.publish(Wrapper.events, Rx.SHOW_INTERSTITIAL, TAG);
    }

    @Override
    public void onResumeScene() {
        Logger.d(TAG, "onResumeScene");
    }

    @Override
    @Deprecated
    public void showMandatoryInterstitial() {
        Rx.publish(Wrapper.events, Rx.SHOW_INTERSTITIAL, TAG);
    }

    @Override
    public void showInterstitial() {
    }

    @Override
    @Deprecated
    public boolean isInterstitialLoaded() {
        // Always reports false, whatever has loaded.
        return false;
    }

    @Override
    public void setInterstitialListener(InterstitialListener interstitialListener) {
        Logger.d(TAG, "setInterstitialListener = " + interstitialListener);
        // The field is static, so the last listener set through any instance replaces the others.
        this.interstitialListener = interstitialListener;
    }

    /**
     * @param seconds Time in seconds
     */
    @Override
    @Deprecated
    public void setInterstitialBlockTime(int seconds) {
        // Zero or negative values leave the cooldown unchanged, while 30 seconds becomes 30000
        // milliseconds.
        if (seconds > 0) {
            INTERSTITIAL_COOLDOWN = seconds * 1000;
        }
    }

    @Override
    @Deprecated
    public void showMandatoryVideo() {
        Logger.d(TAG, "onMandatoryVideo");
        showVideo();
    }

    @Override
    @Deprecated
    public void showVideo() {
        Logger.d(TAG, "onShowVideo");
        // showMandatoryVideo and showVideo both end in showInterstitial.
        showInterstitial();
    }

    @Override
    @Deprecated
    public void setVideoListener(VideoListener videoListener) {
        ShowInterstitial.videoListener = videoListener;
    }

    @Override
    @Deprecated
    public boolean isVideoLoaded() {
        Logger.d(TAG, "isVideoLoaded");
        return false;
    }

}
