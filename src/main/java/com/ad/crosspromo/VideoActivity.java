/*
 * Plays a cached cross-promotion video full screen. While it plays there is a countdown of seconds
 * left, a mute toggle, a close button and a remove-ads button, and when it ends a tappable
 * interstitial image takes its place. onCreate wires the views and listeners, reports an
 * impression URL, sets the video path and starts a half-second countdown loop on the main handler.
 * While the video has not finished, onPause saves the playback position and onResume restores it.
 * Three PublishSubjects link events: a tap on the interstitial waits for the next resume and then
 * finishes the activity, and when the debug check passes the first resume seeks near the end.
 */
package com.ad.crosspromo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;
import com.ssd.utils.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class VideoActivity extends Activity {

    private static final String TAG = "SSDLOG-CacheCrossPromoVideoActivity";

    /**
     * Set only in onPrepared and null before that, which is why the sound button checks it before
     * changing the volume.
     */
    private MediaPlayer mediaPlayer;
    private TextView videoDownCounter;
    private VideoView videoView;
    /**
     * Becomes true when playback completes; from then on pause and resume leave the video alone
     * and back press finishes the activity.
     */
    private boolean isPromoVideoPlayed;
    /**
     * The sound toggle's state, applied at once if the player exists and otherwise in onPrepared.
     */
    private boolean mute;
    /**
     * Playback position in ms, saved in onPause and reused by onResume and by the countdown text
     * in onPrepared.
     */
    private int seekPosition;
    /**
     * Video length in ms; it stays 0 until onPrepared sets it.
     */
    private int duration;
    /**
     * Emitted on close, on back press and on return after a click; the subscription in onCreate
     * logs only the first emission.
     */
    private final PublishSubject<Void> restartTimer = PublishSubject.create();
    /**
     * Emits on every onResume and feeds both the click-return chain and the debug seek chain.
     */
    private final PublishSubject<Void> onResumed = PublishSubject.create();
    private final PublishSubject<Void> onAfterVideoClick = PublishSubject.create();
    private Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms until onDestroy removes it. For example, a duration of 30000 and
     * a position of 12400 leave 17600 ms, which toSeconds truncates to 17.
     */
    private final Runnable updateVideoTime = new Runnable() {

        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - videoView.getCurrentPosition())));
            handler.postDelayed(this, 500);
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_banner);
        videoDownCounter = findViewById(R.id.video_downcounter);
        videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // Orientation follows the video's aspect ratio, and equal sides, such as 720 by 720, count
        // as landscape.
        if (CacheCrossPromo.Api.getVideoWidth(this).intValue() >= CacheCrossPromo.Api.getVideoHeight(this).intValue()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        final ImageView interstitial = findViewById(R.id.imageView);
        final ImageButton buttonSound = findViewById(R.id.sound_button);
        // VideoView keeps a single completion listener, so this one replaces the one set above. On
        // completion it hides the video, shows the interstitial layer and sets isPromoVideoPlayed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                findViewById(R.id.interstitial).setVisibility(View.VISIBLE);
                findViewById(R.id.video_view).setVisibility(View.INVISIBLE);
                isPromoVideoPlayed = true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressLint("SetTextI18n")
            public void onPrepared(final MediaPlayer mp) {
                // The countdown is recomputed from the real length minus any restored position;
                // for example, 30000 - 5000 ms shows 25.
                videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration()
                        - seekPosition)));
                duration = videoView.getDuration();
                mediaPlayer = mp;
                // Applies a mute that was chosen before the player was ready.
                if (mute) {
                    mediaPlayer.setVolume(0f, 0f);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.e(TAG, "MediaPlayer onError what: " + what + ", extra: " + extra);
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
        interstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "Interstitial clicked");
                // Opens the store URL with an ACTION_VIEW intent and reports the click stat URL.
                // It then signals the click so that the next resume closes this screen.
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CacheCrossPromo.Api.getVideoMarketUrl(VideoActivity.this)));
                startActivity(marketIntent);
                Network.get(CacheCrossPromo.Api.getVideoClickStatUrl(VideoActivity.this));
                onAfterVideoClick.onNext(null);
            }
        });
        final Button removeAdsButton = findViewById(R.id.removeadsbtn);
        removeAdsButton.setTextColor(Color.WHITE);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.i(TAG, "Remove ads button clicked");
                Event.showInnerInApp();
            }
        });
        findViewById(R.id.close_cross_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                restartTimer.onNext(null);
                finish();
            }
        });
        buttonSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The player is only available once prepared; the mute state is applied there otherwise
                if (mute) {
                    mute = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1f, 1f);
                    }
                    buttonSound.setImageResource(R.drawable.unmute_button);
                } else {
                    mute = true;
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0f, 0f);
                    }
                    buttonSound.setImageResource(R.drawable.mute_button);
                }
            }
        });
        interstitial.setImageBitmap(BitmapFactory.decodeFile(CacheCrossPromo.Api.getVideoInterstitial(this)));
        // duration and seekPosition are both still 0 here, so the text starts at 0 until
        // onPrepared replaces it.
        videoDownCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - seekPosition)));
        // The first tick comes after 500 ms, and the runnable keeps reposting itself after that.
        handler.postDelayed(updateVideoTime, 500);
        videoView.start();
        // Reports the impression as soon as the screen is built.
        Network.get(CacheCrossPromo.Api.getVideoImpStatUrl(this));
        videoView.setVideoPath(CacheCrossPromo.Api.getVideo(this));
        // take(1) means only the first restart signal is logged; this chain ignores later
        // emissions.
        restartTimer.take(1).doOnNext(new Action1<Void>() {
            @Override
            public void call(final Void aVoid) {
                Logger.i(TAG, "Restart timer");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Logger.e(TAG, throwable);
                    }
                });

        // concatMap subscribes to onResumed only after a click, so a resume before any tap does
        // not count. take(1) ends the chain at the first resume after the click, which emits
        // restart and finishes the activity.
        onAfterVideoClick
                .concatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return onResumed;
                    }
                })
                .take(1) // get first time resumed after click
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        restartTimer.onNext(null);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Logger.e(TAG, throwable);
                    }
                });
        // In debug builds, jump close to the end of the video on the first resume
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return getBuildConfigDebugValue(VideoActivity.this);
            }
        })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(final Boolean debug) {
                        return debug;
                    }
                })
                .concatMap(new Func1<Boolean, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final Boolean aBoolean) {
                        // delay runs on RxJava's computation scheduler, which is why observeOn
                        // moves back to the main thread before the VideoView is touched. The seek
                        // lands 1000 ms before the end, for example at 29000 for a 30000 ms video.
                        return onResumed.take(1).delay(1, TimeUnit.SECONDS);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(final Void aVoid) {
                        videoView.seekTo(duration - 1000);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Logger.e(TAG, throwable);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        restartTimer.onNext(null);
        // Before completion, back only emits restart and keeps the video open; after completion it
        // finishes the activity.
        if (isPromoVideoPlayed) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Publishes promo_closed with type loaded whenever the activity is destroyed, whatever
        // path closed it.
        Rx.publish(Wrapper.events, "promo_closed", TAG, "type", "loaded");
        // Stops the countdown loop, which would otherwise keep reposting itself.
        handler.removeCallbacks(updateVideoTime);
        videoView = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped after completion, so a finished video is not paused and its saved position stays
        // as it was.
        if (!isPromoVideoPlayed) {
            videoView.pause();
            seekPosition = videoView.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emitted before playback restarts, on every resume, including the first one after
        // onCreate.
        onResumed.onNext(null);
        if (!isPromoVideoPlayed) {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
    }

    /**
     * Reads DEBUG from the app's BuildConfig by reflection, using the package name as the class
     * prefix; any of the three caught lookup failures leaves the result true.
     */
    public static Boolean getBuildConfigDebugValue(final Context context) {
        // Use reflection to determine if the app is debug or not
        boolean isDebug = true; // Assume debug in case the class is not found
        try {
            Class<?> buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");
            isDebug = (Boolean) buildConfigClass.getField("DEBUG").get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isDebug;
    }

}
