/*
 * Shows the current cached interstitial image full screen and reports its impression, click and
 * close. onCreate reads the image, size and urls through CacheCrossPromo.Api, wires the image, the
 * remove-ads button and the close control, sends the impression ping and subscribes a chain that
 * joins the click subject to the resume subject. onResume feeds that subject, and onDestroy
 * publishes the close event.
 */
package com.ad.crosspromo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;
import com.ssd.utils.Logger;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Full-screen cross-promo image, the cached interstitial. A click opens the store and the screen
 * closes on the return from it; the close control and back (the default) close it at once.
 */
public class InterstitialActivity extends Activity {

    private static final String TAG = "SSDLOG-CacheCrossPromoInterstitialActivity";

    /**
     * Neither subject replays, so an item reaches only the subscribers present when it is sent.
     */
    private final PublishSubject<Void> onResumed = PublishSubject.create();
    private final PublishSubject<Void> onAfterClick = PublishSubject.create();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.interstitial_banner);
        // A square image, with width equal to height, gets landscape.
        if (CacheCrossPromo.Api.getInterstitialWidth(this).intValue() >= CacheCrossPromo.Api.getInterstitialHeight(this).intValue()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        final ImageView interstitial = findViewById(R.id.imageView);
        // decodeFile gives null for a file it cannot decode, which leaves the view empty.
        interstitial.setImageBitmap(BitmapFactory.decodeFile(CacheCrossPromo.Api.getInterstitial(this)));
        interstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "Interstitial clicked");
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CacheCrossPromo.Api.getInterstitialMarketUrl(InterstitialActivity.this)));
                startActivity(marketIntent);
                // The click ping runs on its own thread, so opening the store does not wait for
                // it.
                Network.get(CacheCrossPromo.Api.getInterstitialClickStatUrl(InterstitialActivity.this));
                // Emitting after startActivity marks the next resume as the return from the store.
                onAfterClick.onNext(null);
            }
        });
        final Button removeAdsButton = findViewById(R.id.removeadsbtn);
        removeAdsButton.setTextColor(Color.WHITE);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.i(TAG, "Remove ads button clicked");
                // This button leaves the screen open.
                Event.showInnerInApp();
            }
        });
        findViewById(R.id.close_cross_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        // The impression is reported once per creation.
        Network.get(CacheCrossPromo.Api.getInterstitialImpStatUrl(this));
        // The screen closes on the first resume after the click, when the user comes back from
        // the store.
        onAfterClick
                .concatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        // The chain subscribes to onResumed only after a click, so the resume that
                        // follows onCreate, sent before any click, is ignored. The subscription is
                        // in place before any click can arrive, because click listeners run only
                        // after onCreate returns.
                        return onResumed;
                    }
                })
                .take(1)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        // take(1) ends the chain after this first finish, so later resumes do
                        // nothing more.
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Logger.e(TAG, throwable);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is offered to the chain, which uses it only after a click.
        onResumed.onNext(null);
    }

    @Override
    protected void onDestroy() {
        // Sent on every close, whichever path led here.
        Rx.publish(Wrapper.events, "promo_closed", TAG, "type", "loaded");
        super.onDestroy();
    }
}
