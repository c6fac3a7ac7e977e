/*
 * Loads and shows interstitials through a static InterstitialInterface, with all state held in
 * static fields. start posts adCheckRunnable, which requests a load that reports to sdkListener. A
 * failure retries after 15 s, and show displays the ad after queuing the next load 15 s out.
 * sdkListener publishes each outcome through Rx to Wrapper.events. disableAd cancels the pending
 * load and forwards to the adapter.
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

public class Interstitial extends ShowInterstitial implements DisableAdAppListener {

    private static final String TAG = "SSDLOG-Wrapper-interstitial";
    private static volatile Interstitial instance;
    /**
     * Static, so every construction overwrites activity and adInstance for the whole class.
     */
    private static Activity activity;
    private static AdInstance adInstance;
    private static InterstitialInterface interstitialInterface;
    /**
     * Every scheduling call removes adCheckRunnable first, so at most one load is pending.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Constructs on the first call. A constructor failure is rethrown as RuntimeException.
     */
    public static Interstitial getInstance(AdInstance adInstance, Activity activity) {
        if(instance == null) {
            synchronized (Interstitial.class) {
                try {
                    instance = new Interstitial(adInstance, activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    /**
     * Registers for disable and interstitial events. The Unity listener is registered only when
     * automatic interstitials are not disabled.
     */
    public Interstitial(AdInstance adInstance, Activity activity) {
        Interstitial.adInstance = adInstance;
        Interstitial.activity = activity;
        Logger.d(TAG, "Interstitial initialization");

        adInstance.addDisableAdAppListener(this);
        if (!adInstance.isDisableAutoInterstitial()) {
            Event.setUnityAppListener(this);
        }
        Event.setInterstitialAppListener(this);
    }

    public static void setInterstitialInterface(InterstitialInterface interstitialInterface) {
        if (interstitialInterface != null) {
            Interstitial.interstitialInterface = interstitialInterface;
        }
    }


    /**
     * Turns SDK callbacks into events on Wrapper.events, and loaded, failed and shown add a
     * type/static pair. failed is the only callback that schedules a retry.
     */
    private static SdkListener sdkListener = new SdkListener() {
        @Override
        public void request(String type) {
            Rx.publish(Wrapper.events, "request_interstitial", type);
        }

        @Override
        public void loaded(String type) {
            Rx.publish(Wrapper.events, "interstitial_loaded", type, "type", "static");

        }

        @Override
        public void failed(String type) {
            handler.removeCallbacks(adCheckRunnable);
            handler.postDelayed(adCheckRunnable, 15_000);
            Rx.publish(Wrapper.events, "interstitial_failed", type, "type", "static");
        }

        @Override
        public void shown(String type) {
            Rx.publish(Wrapper.events, "interstitial_shown", type, "type", "static");
        }

        @Override
        public void clicked(String type) {
            Logger.d(TAG, String.format("interstitial clicked: %s", type));
        }

        @Override
        public void closed(String type) {
            Rx.publish(Wrapper.events, "interstitial_closed", type);
        }
    };

    /**
     * Requests a load unless ads are disabled. With no interface set, nothing loads and nothing
     * retries.
     */
    static  Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (adInstance.isAdDisabled()) {
                Logger.i(TAG, "Can't show banner, ads disabled");
            } else {
                Logger.d(TAG, "load interstitial");
                if (interstitialInterface != null) {
                    interstitialInterface.loadInterstitial(activity, sdkListener);
                }
            }
        }
    };

    /**
     * Runs the first load at once, replacing any pending run.
     */
    public void start() {
        handler.removeCallbacks(adCheckRunnable);
        handler.post(adCheckRunnable);
    }

    @Override
    public boolean isAdDisabled() {
        return adInstance.isAdDisabled();
    }

    @Override
    public void disableAd(DisableAdListener disableAdListener) {
        // Publishes disable_ad, cancels the pending load, and then tells the adapter when one is
        // set.
        Rx.publish(Wrapper.events, "disable_ad", TAG);
        handler.removeCallbacks(adCheckRunnable);
        if (interstitialInterface != null) {
            interstitialInterface.disableAd();
        }
    }

    /**
     * Always returns false, because readiness is not tracked here.
     */
    @Deprecated
    public static boolean isReady() {
        return false;
    }

    /**
     * Uses adInstance.currentActivity instead of the stored activity. Before showing, it replaces
     * any pending load with one 15 s out, so a new ad is requested after this one.
     */
    public static void show() {
        if (interstitialInterface != null) {
            Logger.d(TAG, "Try to show interstitial");
            adInstance.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!adInstance.isAdDisabled()) {
                        handler.removeCallbacks(adCheckRunnable);
                        handler.postDelayed(adCheckRunnable, 15_000);
                        interstitialInterface.showInterstitial();
                    } else {
                        Logger.i(TAG, "can't show video, ads disabled");
                    }
                }
            });
        } else {
            Logger.d(TAG, "interstitial didn't integrated");
        }
    }
}
