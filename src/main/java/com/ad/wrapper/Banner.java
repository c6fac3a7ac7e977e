/*
 * Keeps one banner slot filled on the activity. The constructor attaches a Substrate container to
 * the content view and posts adCheckRunnable to a main-looper handler. Each run clears the
 * container and takes a view from the static bannerInterface. It adds that view invisibly and
 * starts a load that reports to sdkListener. On shown, sdkListener reveals the view, adds the
 * cross and notifies bannerListener. On failed, it removes the view and shows a cached cross-promo
 * banner if one exists. Both outcomes schedule the next cycle 15 s later. multiBanner,
 * bannerParams, width and height are shared between the runnable and the listener, and disableAd
 * cancels the pending cycle and detaches the container.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ssd.events.BannerAppListener;
import com.ssd.events.BannerListener;
import com.ssd.events.DisableAdAppListener;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;
import com.ssd.events.SdkListener;
import com.ssd.utils.Logger;
import com.ssd.utils.Substrate;
import com.ssd.utils.Views;

import java.io.InputStream;

public class Banner implements BannerAppListener, DisableAdAppListener {

    /**
     * Runs one refresh cycle. Later cycles are scheduled only by sdkListener's shown and failed
     * callbacks, so a cycle that reaches neither leaves no refresh pending.
     */
    public Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "beginRunnable " + adCheckRunnable.toString());
            // With ads disabled nothing is rescheduled, so the refresh loop stops at this point.
            if (adInstance.isAdDisabled()) {
                Logger.i(TAG, "Can't show banner, ads disabled");
            } else {
                // Reset at the start of each cycle so that sdkListener.shown acts once per loaded
                // banner.
                shown = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the previous banner and cross container before the new view is
                        // placed.
                        substrate.removeAllViews();
                        if (bannerInterface != null) {
                            multiBanner = bannerInterface.getBanner();
                            if (multiBanner != null) {
                                // The cast throws ClassCastException unless the view carries
                                // RelativeLayout params. setImgParams later sizes the cross from
                                // these params.
                                bannerParams = (RelativeLayout.LayoutParams)multiBanner.getLayoutParams();
                                // getWidth and getHeight give the laid-out size, which is 0 for a
                                // view not yet laid out. These values are what getBannerWidthPixel
                                // and getBannerHeightPixel report.
                                width = multiBanner.getWidth();
                                height = multiBanner.getHeight();
                                // Stays invisible until the SDK reports shown, so an unfilled slot
                                // displays nothing.
                                multiBanner.setVisibility(View.INVISIBLE);
                                setView(multiBanner);
                                // The outcome arrives through sdkListener, which decides when the
                                // next cycle runs.
                                bannerInterface.loadBanner(activity, sdkListener);
                            } else if (AdInstance.isCrossPromoStandardNeeded) {
                                Logger.d(TAG, "Banner view is null");
                                sdkListener.failed("banner");
                            }
                        } else if (AdInstance.isCrossPromoStandardNeeded) {
                            Logger.d(TAG, "Banner is not integrated");
                            Logger.d(TAG, "Try show cross promo");
                            sdkListener.failed("banner");
                        }
                    }
                });
            }
            Logger.d(TAG, "endRunnable " + adCheckRunnable.toString());


        }
    };
    private static final String BANNER_TYPE = "0";
    private static BannerInterface bannerInterface;
    private static final String TAG = "SSDLOG-Wrapper-bw";
    /**
     * Delay in milliseconds before the next cycle after a banner is shown or fails.
     */
    private static final int DEFAULT_REFRESH_RATE = 15_000;
    private static volatile Banner instance;
    /**
     * Guards sdkListener.shown so that duplicate callbacks within one cycle are ignored.
     */
    boolean shown;
    /**
     * Bound to the main looper, so adCheckRunnable runs on the UI thread. Only adCheckRunnable is
     * ever posted here, so removeCallbacksAndMessages(null) cancels just the pending refresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private AdInstance adInstance;
    private BannerListener bannerListener;
    private Substrate.VPosition vPosition;
    private Substrate.HPosition hPosition;
    private Substrate substrate;
    private View multiBanner;
    private RelativeLayout imageViewRL;
    private ImageView bannerCross;
    private RelativeLayout.LayoutParams bannerParams;
    /**
     * Pixel size reported to callers. It is set each cycle or from the cross-promo banner, and
     * disableAd resets it to 0.
     */
    public int width;
    public int height;

    /**
     * Constructs on the first call. Later calls return the existing instance and ignore their
     * arguments, and a constructor failure is rethrown as RuntimeException.
     */
    public static Banner getInstance(AdInstance adInstance, Activity activity) {
        if(instance == null) {
            synchronized (Banner.class) {
                try {
                    instance = new Banner(adInstance, activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    /**
     * Resolves the banner position from adInstance, attaches the container and starts the first
     * cycle. It then registers for disable and banner events. The cross image is built once here
     * and reused by every cycle.
     */
    public Banner(AdInstance adInstance, Activity activity) {
        this.activity = activity;
        this.adInstance = adInstance;
        Logger.d(TAG, "Banner initialization");

        hPosition = Substrate.HPosition.detectPosition(adInstance.horizontalBannerPosition());
        vPosition = Substrate.VPosition.detectPosition(adInstance.verticalBannerPosition());

        //create_Substrate
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs this at once on the UI thread or queues it ahead of the
                // adCheckRunnable post below, so substrate exists when the first cycle adds views.
                substrate = new Substrate(activity);
                Views.removeFromParent(substrate);
                activity.addContentView(substrate, substrate.generateDefaultLayoutParams());
            }
        });

        // Clears any pending refresh before posting the first cycle, so that only one is queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(adCheckRunnable);
        adInstance.addDisableAdAppListener(this);
        Event.setBannerAppListener(this);

        bannerCross = new ImageView(activity);
        // If cross.png cannot be read, the drawable is null and the cross shows no image.
        bannerCross.setImageDrawable(loadDrawableFromAssets(activity, "cross.png"));
        bannerCross.setVisibility(View.GONE);
        // Tapping the cross only logs and calls Event.showInnerInApp. It does not remove the
        // banner.
        bannerCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "Cross clicked");
                Event.showInnerInApp();
            }
        });
    }

    /**
     * Null is ignored, so once set the interface cannot be cleared. The field is static and shared
     * by every Banner.
     */
    public static void setBannerInterface(BannerInterface bannerInterface) {
        if (bannerInterface != null) {
            Banner.bannerInterface = bannerInterface;
        }
    }

    /**
     * Receives each cycle's load outcome. shown and failed are the only callbacks that schedule
     * the next cycle.
     */
    private SdkListener sdkListener = new SdkListener() {
        @Override
        public void request(String type) {
            Logger.d(TAG, String.format("request: %s", type));
        }

        @Override
        public void loaded(String type) {
            Logger.d(TAG, String.format("loaded: %s", type));
        }

        @Override
        public void failed(String type) {
            Logger.d(TAG, String.format("failed: %s", type));
            // Removes the banner view that failed to load before the retry is queued.
            Views.removeFromParent(multiBanner);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(adCheckRunnable, DEFAULT_REFRESH_RATE);
            // Runs after rescheduling, so a cached cross-promo banner fills the slot only until
            // the next cycle clears the container.
            ShowCrossPromo();
        }

        @Override
        public void shown(String type) {
            // Only the first shown in a cycle acts, so a repeated callback neither reschedules nor
            // notifies the listener twice.
            if (!shown) {
                shown = true;
                Logger.d(TAG, String.format("shown: %s", type));
                enableCross();
                multiBanner.setVisibility(View.VISIBLE);
                if (bannerListener != null) {
                    bannerListener.onBannerShown();
                }
                // Replaces any pending refresh with one 15 s from now, so a shown banner rotates
                // every DEFAULT_REFRESH_RATE.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(adCheckRunnable, DEFAULT_REFRESH_RATE);
            }
        }

        @Override
        public void clicked(String type) {
            Logger.d(TAG, String.format("clicked: %s", type));
            if (bannerListener != null) {
                bannerListener.onBannerClicked();
            }
        }

        @Override
        public void closed(String type) {

        }

        // Takes the size from adInstance rather than from the view, then calls
        // ChangeCrossPromoBanner. With no cached banner, nothing is shown until the next cycle.
        private void ShowCrossPromo() {
            if (adInstance.hasCrossPromoBannerCached()) {
                multiBanner = adInstance.GetCrossPromoBanner();
                bannerParams = (RelativeLayout.LayoutParams)multiBanner.getLayoutParams();

                width = adInstance.GetCrossPromoBannerWidth();
                height = adInstance.GetCrossPromoBannerHeight();

                setView(multiBanner);
                enableCross();
                adInstance.ChangeCrossPromoBanner();
                Logger.d(TAG, "Cached banner shown");
            }
        }

        // Acts only when adInstance enables the cross. It detaches the old cross container, builds
        // a new one through setImgParams and adds it at the banner's position.
        private void enableCross() {
            if (adInstance.enableCross()) {
                Views.removeFromParent(imageViewRL);
                setImgParams();
                substrate.addView(imageViewRL, hPosition, vPosition);
                bannerCross.setVisibility(View.VISIBLE);
            }
        }

        // Sizes and places the cross, then wraps it in a new RelativeLayout slightly larger than
        // the banner. bannerParams must already hold the current banner's params.
        public void setImgParams() {
            String vPosition = adInstance.verticalBannerPosition();
            String gravity = adInstance.horizontalBannerPosition();
            // The cross is a square of 3/7 of the banner height, using integer division. For
            // example, a 50 px banner gives 150 / 7 = 21 px.
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams((bannerParams.height * 3) / 7, (bannerParams.height * 3) / 7);
            // A top banner puts the cross on the container's bottom edge, while bottom and center
            // banners put it on the top edge. It sits right unless the banner is right-aligned, in
            // which case it sits left. Any other value adds no rules, which leaves the cross
            // top-left.
            if (vPosition.equals("top")) {
                if (gravity.equals("center")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("left")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("right")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if (vPosition.equals("bottom")) {
                if (gravity.equals("center")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("left")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("right")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if (vPosition.equals("center")) {
                if (gravity.equals("center")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("left")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if (gravity.equals("right")) {
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    crossParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }

            bannerCross.setLayoutParams(crossParams);

            // A view can have only one parent, so the cross leaves the previous container before
            // the new one adds it.
            if (imageViewRL != null) {
                imageViewRL.removeView(bannerCross);
            }
            imageViewRL = new RelativeLayout(activity);
            // A width of MATCH_PARENT stays matched to the parent. Only the height grows, by
            // half a cross.
            RelativeLayout.LayoutParams lp = bannerParams.width != RelativeLayout.LayoutParams.MATCH_PARENT ?
                    new RelativeLayout.LayoutParams(bannerParams.width + crossParams.width, bannerParams.height + crossParams.height / 2)
                    :
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerParams.height + crossParams.height / 2);
            // Example: a 320 × 50 banner with a 21 px cross gives a 341 × 60 container, since 320
            // + 21 = 341 and 50 + 21 / 2 = 60.
            imageViewRL.setLayoutParams(lp);

            imageViewRL.addView(bannerCross);

        }
    };

    /**
     * Detaches the view from any previous parent, then adds it to the container at the configured
     * position.
     */
    private void setView(final View view) {
        Views.removeFromParent(view);
        substrate.addView(view, hPosition, vPosition);
    }

    @Override
    public boolean isAdDisabled() {
        return adInstance.isAdDisabled();
    }

    @Override
    public int getBannerWidthPixel() {
        return width;
    }

    @Override
    public int getBannerHeightPixel() {
        return height;
    }

    @Override
    public void setBannerListener(BannerListener bannerListener) {
        // Null is accepted and clears the listener.
        this.bannerListener = bannerListener;
    }

    @Override
    public void disableAd(DisableAdListener disableAdListener) {
        Logger.d(TAG, "disableAd");
        handler.removeCallbacksAndMessages(null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                substrate.removeAllViews();
                substrate.destroyDrawingCache();
                Views.removeFromParent(substrate);
                width = 0;
                height = 0;
            }
        });

        if (bannerInterface != null) {
            bannerInterface.disableAd();
        }
    }

    /**
     * Returns null when the asset is missing or unreadable, because errors are swallowed. The
     * stream is closed in finally whenever it was opened.
     */
    public Drawable loadDrawableFromAssets(Context context, String fileName) {
        Drawable res = null;
        InputStream ims = null;
        try {
            ims = context.getAssets().open(fileName);
            res = Drawable.createFromStream(ims, null);
        }catch (Exception e){
        }finally {
            try{
                if(ims != null)
                    ims.close();
            }catch(Exception e){}
        }
        return res;
    }

    /**
     * Does nothing, because the refresh cycle already starts in the constructor.
     */
    public void start () {

    }
}
