/*
 * Wraps the MobFox banner and interstitial behind the wrapper's BannerInterface and
 * InterstitialInterface. onCreate builds both SDK objects with the inventory hash, attaches the
 * listeners and registers the two interfaces. Each load call stores the SdkListener it is given,
 * reports a request and starts the SDK load. The SDK callbacks then forward to that stored
 * listener under the name "Mobfox". Without the hash no interface is registered, so the SDK
 * objects are never reached.
 */
package com.ad.mobfox;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.ad.wrapper.BannerInterface;
import com.ad.wrapper.InterstitialInterface;
import com.ad.wrapper.Wrapper;
import com.mobfox.sdk.MobFoxBanner;
import com.mobfox.sdk.MobFoxInterstitial;
import com.ssd.events.SdkListener;
import com.ssd.utils.Logger;
import com.ssd.utils.Strings;

/**
 * Adapter for the MobFox network: the banner and the static interstitial. Both are set up only
 * with a non-empty MobFoxInventoryHash.
 */
public class Mobfox extends Wrapper {
    private static final String TAG = "SSDLOG-Mobfox";
    private static final int BANNER_WIDTH_DP = 320;
    private static final int BANNER_HEIGHT_DP = 50;

    private MobFoxBanner banner;
    private MobFoxInterstitial interstitial;
    /**
     * The listeners passed by the last load calls. The network's callbacks go to them.
     */
    private SdkListener bannerSDKListener;
    private SdkListener interstitialSDKListener;

    private MobFoxBanner.Listener mobFoxBannerListener = new MobFoxBanner.Listener() {
        @Override
        public void onBannerLoaded() {
            Logger.d(TAG, "banner loaded");
            // The banner has no separate shown callback, so a loaded banner is reported as loaded
            // and shown at once.
            bannerSDKListener.loaded("Mobfox");
            bannerSDKListener.shown("Mobfox");
        }

        @Override
        public void onBannerFailed(String reason) {
            Logger.d(TAG, "banner failed: " + reason);
            bannerSDKListener.failed("Mobfox");
        }

        @Override
        public void onBannerClicked() {
            bannerSDKListener.clicked("Mobfox");
        }
    };

    private MobFoxInterstitial.Listener mobFoxInterstitialListener = new MobFoxInterstitial.Listener() {
        @Override
        public void onInterstitialLoaded() {
            interstitialSDKListener.loaded("Mobfox");
        }

        @Override
        public void onInterstitialFailed(String reason) {
            Logger.d(TAG, "interstitial failed: " + reason);
            interstitialSDKListener.failed("Mobfox");
        }

        @Override
        public void onInterstitialShown() {
            interstitialSDKListener.shown("Mobfox");
        }

        @Override
        public void onInterstitialClosed() {
            interstitialSDKListener.closed("Mobfox");
        }
    };

    private BannerInterface bannerInterface = new BannerInterface() {

        /**
         * Banner casts these layout params, so they are RelativeLayout ones: 320 x 50 dp.
         */
        @Override
        public View getBanner() {
            banner.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(BANNER_WIDTH_DP), dpToPx(BANNER_HEIGHT_DP)));
            return banner;
        }

        @Override
        public void loadBanner(Activity activity, SdkListener sdkListener) {
            // The listener is stored before the load starts, since the callbacks above read this
            // field.
            bannerSDKListener = sdkListener;
            bannerSDKListener.request("Mobfox");
            banner.load();
        }

        @Override
        public void disableAd() {
            Logger.d(TAG, "DisableAd banner");
            banner.stop();
        }
    };

    private InterstitialInterface interstitialInterface = new InterstitialInterface() {

        @Override
        public void loadInterstitial(Activity activity, SdkListener sdkListener) {
            interstitialSDKListener = sdkListener;
            // Request is reported before the load starts, so it always comes before loaded or
            // failed.
            interstitialSDKListener.request("Mobfox");
            interstitial.load();
        }

        @Override
        public void showInterstitial() {
            interstitial.show();
        }

        @Override
        public void disableAd() {
            Logger.d(TAG, "DisableAd interstitial");
            interstitial.stop();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String inventoryHash = keysJson.optString("MobFoxInventoryHash");
        String inventoryID = keysJson.optString("MobFoxInventoryID");

        // optString returns an empty string for a missing key, so a missing key and an empty value
        // both take the else branch.
        if (!Strings.isStringEmptyOrNull(inventoryHash)) {
            Logger.d(TAG, "MobFoxInventoryHash = " + inventoryHash + ", MobFoxInventoryID = " + inventoryID);
            banner = new MobFoxBanner(activity, inventoryHash);
            banner.setListener(mobFoxBannerListener);
            interstitial = new MobFoxInterstitial(activity, inventoryHash);
            interstitial.setListener(mobFoxInterstitialListener);
            // The interfaces are registered only after both SDK objects and their listeners are
            // set, so no call through them finds a null object.
            setBannerInterface(bannerInterface);
            setInterstitialInterface(interstitialInterface);
        } else {
            Logger.e(TAG, "MobFoxInventoryHash is empty");
        }
    }

    private int dpToPx(int dp) {
        // applyDimension scales by the display density and the cast drops any fraction: 320 dp at
        // density 2.0 is 640 px, and 50 dp at density 1.5 is 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
