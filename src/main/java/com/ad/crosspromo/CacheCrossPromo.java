/*
 * Fetches cross-promotion creatives from a promo server in the background, downloads their images
 * and videos into the external cache directory, and records each one through Cache under
 * banner_key, interstitial_key or video_key. getApi builds an Api task and arms a countdown timer.
 * When the timer finishes and a network is connected, the task runs on the thread pool; otherwise
 * the timer is rearmed for 15 s. doInBackground posts a JSON request, saves every creative that
 * downloaded, then calls changeAllAd whether or not it failed, and onPostExecute reports the
 * outcome to the Callback. The show, size and availability methods later read back only what Cache
 * holds for those three keys.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ad.wrapper.CacheCrossPromoInterface;
import com.ad.wrapper.Wrapper;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.HashHelper;
import com.ssd.utils.Logger;
import com.ssd.utils.info.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheCrossPromo extends Wrapper {

    private static final String TAG = "SSDLOG-CacheCrossPromo-api";
    static final String SDK = "CacheCrossPromo";

    /**
     * Shared by every Api instance. It is set true just before a task is handed to the executor,
     * and the shown code never sets it back, so after the first launch StartExecuteTimer arms no
     * further timers.
     */
    private static boolean isCrossPromoLoading = false;

    /**
     * Used when the keys JSON has no crosspromo_parameters object or its url is missing or empty.
     */
    private static final String DEFAULT_URL = "https://promo.example/go/5";

    /**
     * Serves both as the one-shot loader task and as the CacheCrossPromoInterface that shows
     * cached ads; as an AsyncTask it can be executed only once.
     */
    public static class Api extends AsyncTask<Void, Void, Boolean> implements CacheCrossPromoInterface {

        private Activity activity;
        private Callback callback;
        private JSONObject json;

        /**
         * Written on the background thread when at least one creative of that kind was downloaded
         * and saved; they stay false if nothing of that kind was saved or the request failed
         * first.
         */
        public boolean isPromoBannerLoaded = false;
        public boolean isPromoInterstitialLoaded = false;
        public boolean isPromoVideoLoaded = false;

        /**
         * Private, so instances come only from getApi, which also schedules their execution.
         */
        private Api(Activity activity, Callback callback, JSONObject json) {
            this.callback = callback;
            this.activity = activity;
            this.json = json;
        }

        public interface Callback {
            void onError();
            void onInitialized();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean isError;
            String url;
            String appId;
            JSONObject request = new JSONObject();
            try {
                // optJSONObject returns null when crosspromo_parameters is absent, so the chained
                // call throws NullPointerException and the catch falls back to DEFAULT_URL; a
                // missing url key gives an empty string instead, which the isEmpty branch handles.
                url = json.optJSONObject("crosspromo_parameters").optString("url");
                if (url.isEmpty()) {
                    url = DEFAULT_URL;
                }
            } catch (NullPointerException e) {
                url = DEFAULT_URL;
                Logger.e(TAG, e);
            }

            try {
                // If the build config cannot be read, the request still goes out with the literal
                // app id STUB.
                appId = BuildsParser.getInstance(activity).getInnerId();
            } catch (IOException |JSONException e) {
                appId = "STUB";
                Logger.e(TAG, e);
            }
            try {
                // The Android ID is sent only as a SHA1 hash; type and ad_size are always 0 in
                // this request.
                request
                        .put("app_id", appId)
                        .put("device_id", HashHelper.SHA1(DeviceInfo.getAndroidId(activity)))
                        .put("v", "1.0.1")
                        .put("os", "android")
                        .put("type", 0)
                        .put("ad_size", 0);

                Logger.v(TAG, "Promo url: " + url);
                Logger.v(TAG, "Request: " + request.toString(2));

                String response = Network.post(url, request.toString());

                Logger.v(TAG, "Response: " + response);

                // A null or empty response skips all parsing but still counts as success, so the
                // callback gets onInitialized.
                if (response != null && !response.isEmpty()) {
                    Response res = new Response(response);

                    for (int i = 0; i < res.banners.size(); i++) {
                        String imageUrl = res.banners.get(i).img;
                        String filePath = downloadWithCacheCheck(imageUrl);
                        // A creative whose download returns no path is skipped without an error,
                        // and the loop moves on to the next one.
                        if (!TextUtils.isEmpty(filePath)) {
                            Cache.saveBanner(activity, filePath, res.banners.get(i).market_url, res.banners.get(i).click_stat, res.banners.get(i).imp_stat, res.banners.get(i).w, res.banners.get(i).h, res.banners.get(i).r, res.banners.get(i).weight);
                            isPromoBannerLoaded =true;
                        }
                    }

                    for (int i = 0; i < res.interstitial.size(); i++) {
                        String imageUrl = res.interstitial.get(i).img;
                        String filePath = downloadWithCacheCheck(imageUrl);
                        if (!TextUtils.isEmpty(filePath)) {
                            Cache.saveInterstitial(activity, filePath, res.interstitial.get(i).market_url, res.interstitial.get(i).click_stat, res.interstitial.get(i).imp_stat, res.interstitial.get(i).w, res.interstitial.get(i).h, res.interstitial.get(i).weight);
                            isPromoInterstitialLoaded =true;
                        }
                    }

                    for (int i = 0; i < res.video.size(); i++) {
                        // Only the first entry of each video's list is used. An empty list throws
                        // IndexOutOfBoundsException, which ends every remaining loop and reports
                        // an error, while creatives already passed to Cache are not undone here.
                        String videoUrl = res.video.get(i).videos.get(0).video_url;
                        String videoFilePath = downloadWithCacheCheck(videoUrl);

                        String imageUrl = res.video.get(i).img;
                        String imageFilePath = downloadWithCacheCheck(imageUrl);

                        // A video is saved only when both the video file and its still image are
                        // present locally.
                        if (!TextUtils.isEmpty(videoFilePath) && !TextUtils.isEmpty(imageFilePath)) {
                            Cache.saveVideo(activity, videoFilePath, imageFilePath, res.video.get(i).market_url, res.video.get(i).click_stat, res.video.get(i).imp_stat, res.video.get(i).w, res.video.get(i).h, res.video.get(i).weight);
                            isPromoVideoLoaded = true;
                        }
                    }
                }
                // changeAllAd runs on both the success and the failure path, after all saving is
                // done.
                changeAllAd();
                isError = false;
            } catch (NullPointerException | JSONException | IOException | IndexOutOfBoundsException e) {
                changeAllAd();
                Logger.e(TAG, e);
                isError = true;
            }

            return isError;
        }

        @Override
        protected void onPostExecute(Boolean isError) {
            if(!isCancelled()) {
                if(isError) {
                    callback.onError();
                }
                else {
                    callback.onInitialized();
                }
            }
        }

        /**
         * The cache file name comes from URLUtil.guessFileName, so a URL ending in /banner.png
         * maps to banner.png. Two different URLs that produce the same name share one file, and
         * the second gets the first's cached copy without a download.
         */
        private String downloadWithCacheCheck(String imageUrl) throws MalformedURLException, NullPointerException {
            File file = new File(activity.getExternalCacheDir(), URLUtil.guessFileName(imageUrl, null, null));
            String filename;
            if (file.exists()) {
                Logger.i(TAG, file.getName() + " already in cache");
                filename = file.toString();
            }
            else {
                // getExternalCacheDir can return null when external storage is unavailable;
                // toString then throws NullPointerException, which doInBackground catches as a
                // failure.
                filename = Network.download(imageUrl, activity.getExternalCacheDir().toString());
            }
            return filename;
        }

        @Override
        public void ShowInterstitial() {
            Intent intentInterstitial = new Intent(activity, InterstitialActivity.class);
            activity.startActivity(intentInterstitial);
        }

        @Override
        public void ShowVideoBanner() {
            Intent intentVideo = new Intent(activity, VideoActivity.class);
            activity.startActivity(intentVideo);
        }

        @Override
        public View GetBanner() {
            final String market_url = getBannerMarketUrl(activity);
            String click_stat = getBannerClickStatUrl(activity);
            WebView webViewBanner = new WebView(activity);
            webViewBanner.loadUrl("file://" + getBanner(activity));
            webViewBanner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every ACTION_DOWN counts as a click, including the first touch of a scroll.
                    // Returning false lets the WebView still handle the event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Logger.i(TAG, "CrossPromo Banner Clicked");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
                        activity.startActivity(browserIntent);
                        Network.get(click_stat);
                    }
                    return false;
                }
            });
            // The impression ping is sent when the view is built, not when it becomes visible.
            Network.get(getBannerImpStatUrl(activity));
            int bannerWidthPx = toPixelUnits(getBannerWidth(activity), activity);
            int bannerHeightPx = toPixelUnits(getBannerHeight(activity), activity);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
            webViewBanner.setLayoutParams(bannerParams);
            return webViewBanner;
        }

        @Override
        public int GetBannerHeight() {
            return getBannerHeight(activity);
        }

        @Override
        public int GetBannerWidth() {
            return getBannerWidth(activity);
        }

        @Override
        public int GetVideoHeight() {
            return getVideoHeight(activity);
        }

        @Override
        public int GetVideoWidth() {
            return getVideoWidth(activity);
        }

        @Override
        public boolean hasCachedInterstitial() {
            Logger.v(TAG, "Cached interstitial" + (Cache.take(activity, "interstitial_key", "ad_view_key") != null ? " " : " not ") + "available");
            return Cache.take(activity, "interstitial_key", "ad_view_key") != null;
        }

        @Override
        public boolean hasCachedBanner() {
            Logger.v(TAG, "Cached banner" + (Cache.take(activity, "banner_key", "ad_view_key") != null ? " " : " not ") + "available");
            return Cache.take(activity, "banner_key", "ad_view_key") != null;
        }

        @Override
        public boolean hasCachedVideo() {
            Logger.v(TAG, "Cached video" + (Cache.take(activity, "video_key", "ad_view_key") != null ? " " : " not ") + "available");
            return Cache.take(activity, "video_key", "ad_view_key") != null;
        }

        @Override
        public void changeInterstitial() {
            Cache.changeAd(activity, "interstitial_key");
        }

        @Override
        public void changeBanner() {
            Cache.changeAd(activity, "banner_key");
        }

        @Override
        public void changeVideo() {
            Cache.changeAd(activity, "video_key");
        }

        /**
         * Rotates all three ad kinds in a fixed order: banner, interstitial, video.
         */
        private void changeAllAd() {
            Cache.changeAd(activity, "banner_key");
            Cache.changeAd(activity, "interstitial_key");
            Cache.changeAd(activity, "video_key");
        }

        /**
         * Converts dp to px with rounding, for example 50 dp at density 1.5 gives 75 px and 320 dp
         * at density 2.0 gives 640 px.
         */
        private static int toPixelUnits(int dipUnit, Context context) {

            float scale = context.getResources()
                    .getDisplayMetrics().density;
            return Math.round(dipUnit * scale);
        }

        /**
         * These static getters read one stored field each from the cached ad under the given key;
         * the width and height variants parse the stored text into an Integer.
         */
        public static String getVideoMarketUrl(Activity activity) {return Cache.take(activity, "video_key", "market_url");}

        public static String getVideoClickStatUrl(Activity activity) {return Cache.take(activity, "video_key", "click_url");}

        public static String getVideoImpStatUrl(Activity activity) {return Cache.take(activity, "video_key", "imp_url");}

        public static String getVideo(Activity activity) {
            return Cache.take(activity, "video_key", "video_path");
        }

        public static String getVideoInterstitial(Activity activity) {
            return Cache.take(activity, "video_key", "interstitial_path");
        }

        public static Integer getVideoWidth(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "video_key", "width"));
        }

        public static Integer getVideoHeight(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "video_key", "height"));
        }

        public static String getInterstitialMarketUrl(Activity activity) {return Cache.take(activity, "interstitial_key", "market_url");}

        public static String getInterstitialClickStatUrl(Activity activity) {return Cache.take(activity, "interstitial_key", "click_url");}

        public static String getInterstitialImpStatUrl(Activity activity) {return Cache.take(activity, "interstitial_key", "imp_url");}

        public static String getInterstitial(Activity activity) {
            return Cache.take(activity, "interstitial_key", "interstitial_path");
        }

        public static Integer getInterstitialWidth(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "interstitial_key", "width"));
        }

        public static Integer getInterstitialHeight(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "interstitial_key", "height"));
        }

        public static String getBannerMarketUrl(Activity activity) {return Cache.take(activity, "banner_key", "market_url");}

        public static String getBannerClickStatUrl(Activity activity) {return Cache.take(activity, "banner_key", "click_url");}

        public static String getBannerImpStatUrl(Activity activity) {return Cache.take(activity, "banner_key", "imp_url");}

        public static String getBanner(Activity activity) {
            return Cache.take(activity, "banner_key", "banner_path");
        }

        public static Integer getBannerWidth(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "banner_key", "width"));
        }

        public static Integer getBannerHeight(Activity activity) {
            return Integer.parseInt(Cache.take(activity, "banner_key", "height"));
        }
    }

    /**
     * Ticks every second but does nothing on each tick; all the work is in onFinish. getApi passes
     * 1000 ms for the first attempt, and while offline it keeps rearming itself with 15000 ms,
     * with no limit on retries.
     */
    private static void StartExecuteTimer(final Api api, long millisInFuture) {
        Logger.i(TAG, "Try Start Execute Timer");
        if (!isCrossPromoLoading) {
            Logger.i(TAG, "Start Execute Timer");
            new CountDownTimer(millisInFuture, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    Logger.i(TAG, "Finish Execute Timer");
                    ConnectivityManager cm = (ConnectivityManager) api.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when there is no active network, which is
                    // treated as disconnected.
                    boolean isConnected = networkInfo != null ? networkInfo.isConnected() : false;
                    if (isConnected) {
                        Logger.i(TAG, "Finish Execute Timer And Execute Executor");
                        // The flag is set before execution so that a later call to
                        // StartExecuteTimer does not launch a second task.
                        isCrossPromoLoading = true;
                        api.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // No connection yet: try again later
                        StartExecuteTimer(api, 15000);
                    }
                }
            }.start();
        }
    }

    public static Api getApi(Activity activity, Api.Callback callback, JSONObject data) {
        // Returns at once; the task runs only after the timer fires, so the loaded flags on the
        // returned Api stay false until then.
        Api api = new Api(activity, callback, data);
        StartExecuteTimer(api, 1000);
        return api;
    }

    @Deprecated
    static void startCanShowVideoInterstitialTimer() {
        startCanShowTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cache.dirtyHack runs before the Api is created. The Api gets keysJson as its
        // configuration, and both callbacks only log.
        Cache.dirtyHack(activity);
        Logger.i(TAG, "Try Cache CrossPromo");
        setCacheCrossPromoInterface(getApi(activity, new Api.Callback (){
            @Override
            public void onError() {
                Logger.w(TAG, "Loading failed");
            }
            @Override
            public void onInitialized() {
                Logger.i(TAG, "Cross Promo loaded");
            }
        }, keysJson));
    }
}
