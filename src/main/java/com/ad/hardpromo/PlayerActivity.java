/*
 * Plays a full-screen promo video, then shows an interstitial image, and opens the promo's store
 * link when the user touches the video or image. The first promo from
 * `HardPromo.randomPromoObservable` feeds several merged loaders that set the video URI, the
 * countdown text, the duration, the bitmap and the touch handler. `VideoView` callbacks push into
 * subjects, and those subjects drive the countdown, mute, the switch to the image and closing.
 * Lifecycle streams inherited from `RxActivity` pause and restore playback. The fields `duration`,
 * `seekPosition`, `mediaPlayer` and `interstitialBitmap` are shared between these chains.
 */
package com.ad.hardpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.Wrapper;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class PlayerActivity extends RxActivity {

    private static final String TAG = "SSDLOG-PlayerActivity";

    private VideoView videoView;
    private TextView videoCounter;

    /**
     * Set to the video length in milliseconds by the duration loader, and read by the resume and
     * debug-seek handlers. After completion it is overwritten with the value mapped from the image
     * ratio.
     */
    private int duration;

    /**
     * Playback position in milliseconds, saved on pause and restored on the next resume.
     */
    private int seekPosition;

    /**
     * Starts as false, so `getValue()` always has a value to toggle. The current value is replayed
     * to new subscribers.
     */
    private BehaviorSubject<Boolean> mute = BehaviorSubject.create(false);

    /**
     * `AsyncSubject`s emit only their last value and only once completed, so every producer below
     * calls `onNext` followed by `onCompleted`.
     */
    private AsyncSubject<MediaPlayer> onVideoPlayed = AsyncSubject.create();
    private AsyncSubject<MediaPlayer> onVideoCompleted = AsyncSubject.create();
    /**
     * A `PublishSubject`, so every prepare callback is delivered, not just the last one.
     */
    private PublishSubject<MediaPlayer> onVideoPrepared = PublishSubject.create();
    private AsyncSubject<MediaPlayer> onVideoError = AsyncSubject.create();
    private final AsyncSubject<Void> restartTimer = AsyncSubject.create();
    private final AsyncSubject<Void> onAfterVideoClick = AsyncSubject.create();

    private MediaPlayer mediaPlayer;

    /**
     * Reads `DEBUG` from `<package>.BuildConfig` by reflection. It falls back to true when the
     * class or field is missing or cannot be accessed.
     */
    public static Boolean getBuildConfigDebugValue(Context context) {
        Class<?> clazz;
        Boolean r = true;
        try {
            clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            r = (Boolean) field.get(null);
         } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Filled by the asset loader and shown once the video completes.
     */
    private Bitmap interstitialBitmap;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.video_view);
        videoCounter = findViewById(R.id.video_downcounter);

        // The close cross fires and completes `restartTimer` before finishing. Because
        // `restartTimer` is an `AsyncSubject`, later `onNext` calls from other paths are ignored.
        Rx.viewClickAsObservable(PlayerActivity.this, R.id.close_cross_image).takeUntil(onDestroyed)
                .doOnNext(x -> restartTimer.onNext(null))// Send to video counter restart
                .doOnNext(x -> restartTimer.onCompleted())
                .subscribe(x -> finish());

        Rx.viewClickAsObservable(PlayerActivity.this, R.id.sound_button).takeUntil(onDestroyed)
                .subscribe(x -> mute.onNext(!mute.getValue()));

        // Both mute chains drop emissions while `mediaPlayer` is null, so the initial false is
        // lost. It is re-emitted once the player is prepared.
        mute.filter(x -> mediaPlayer != null).filter(x -> !x).subscribe(x -> {
            mediaPlayer.setVolume(1, 1);
            ((ImageButton) findViewById(R.id.sound_button)).setImageResource(R.drawable.unmute_button);
        });
        mute.filter(x -> mediaPlayer != null).filter(x -> x).subscribe(x -> {
            mediaPlayer.setVolume(0, 0);
            ((ImageButton) findViewById(R.id.sound_button)).setImageResource(R.drawable.mute_button);
        });

        // Only the first promo is used. Every merged branch maps its item to null, so the
        // subscriber ignores items, and an error in any branch ends the whole merge.
        HardPromo.randomPromoObservable.take(1).concatMap(promo -> {
            return
                    // Get Video ratio and set videoCounter
                    Rx.MediaPlayer.getRatio(PlayerActivity.this, promo.video)
                            .doOnNext(r -> Logger.v(TAG, "Ratio: " + Float.toString(r)))
                            .map(r -> r > 1.0f ? 6 : 7)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(px -> videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(px))))
                            .map(r -> null)
                            // Set URI (video file from assets) to VideoView
                            .mergeWith(
                                    Rx.MediaPlayer.getRawURI(PlayerActivity.this, promo.video)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnNext(uri -> videoView.setVideoURI(uri))
                                            .doOnNext(uri -> Rx.Debug.logThread())
                                            .map(uri -> videoView)
                                            .doOnNext(v -> v.requestFocus())
                                            // Уведомляем, что началось воспроизведение
                                            .doOnNext(v -> Logger.i(TAG, "Play: " + promo.video))
                                            .map(v -> null)
                            )
                            // Set bitmap (interstitial image) as assets name content to ImageView
                            .mergeWith(
                                    Rx.Assets.getBitmap(PlayerActivity.this, promo.interstitial)
                                            .doOnNext(bmp -> interstitialBitmap = bmp)
                                            .map(bmp -> null)
                            )
                            .mergeWith(
                                    Observable.just(promo.market_url)
                                            .map(data -> Uri.parse(data))
                                            .doOnNext(market_uri -> {
                                                // Takes the first touch on the video or click on the
                                                // image, opens the market URI once, and completes
                                                // `onAfterVideoClick`. That completion makes the
                                                // screen close on the next resume.
                                                Rx.viewTouchAsObservable(PlayerActivity.this, R.id.video_view).takeUntil(onDestroyed)
                                                        .mergeWith(Rx.viewClickAsObservable(PlayerActivity.this, R.id.imageView))
                                                        .take(1)
                                                        .map(motionEvent -> new Intent(Intent.ACTION_VIEW, market_uri))
                                                        // Send that there was click, after which we do not watch dissolution
                                                        .doOnNext(x -> onAfterVideoClick.onNext(null))
                                                        .doOnNext(x -> onAfterVideoClick.onCompleted())
                                                        .subscribe(i -> startActivity(i));
                                            })
                                            .map(market_uri -> null)
                            )
                            .mergeWith(
                                    Rx.MediaPlayer.getDuration(PlayerActivity.this, promo.video)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            // Фиксируем продолжительность видео
                                            .doOnNext(d -> duration = d)
                                            .doOnNext(duration -> videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration))))
                                            .doOnNext(d -> Logger.i(TAG, "Duration: " + d))
                                            .map(d -> null)
                            );
        })
                .subscribe(obj -> {
                }, e -> {
                    // Any failure while loading the promo assets closes the screen.
                    Logger.e(TAG, e);
                    finish();
                });


        // If pause, we store current position and pause
        onPaused.takeUntil(onVideoPlayed.mergeWith(onVideoError))
                .subscribe(o -> {
                    // Pausing first keeps the saved position stable. This handler stops once the
                    // video has played or failed, so pauses during the interstitial leave the
                    // video alone.
                    videoView.pause();
                    seekPosition = videoView.getCurrentPosition();
                });

        // If you return from the pause, skip the first and bind to the saved milliseconds
        onResumed.skip(1).takeUntil(onVideoPlayed.mergeWith(onVideoError))
                .subscribe(o -> {
                    // The first resume after creation is skipped. On later resumes, with duration
                    // 15000 and seekPosition 4200, the counter shows 10800 ms as "10" before
                    // seeking back and restarting.
                    videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(duration - seekPosition)));
                    videoView.seekTo(seekPosition);
                    videoView.start();
                });

        // Clean memory, notify that destroyed
        onDestroyed.subscribe(o -> {
            // Completing the subjects ends their pending subscribers. A "promo_closed" event with
            // type "hard" is then published to `Wrapper.events`.
            videoView = null;
            mute.onCompleted();
            onVideoPlayed.onCompleted();
            onVideoPrepared.onCompleted();
            onVideoCompleted.onCompleted();
            onVideoError.onCompleted();
            com.ad.wrapper.Rx.publish(Wrapper.events, "promo_closed", TAG, "type", "hard");
        });

        // Отслеживаем, когда проигралось видео
        videoView.setOnCompletionListener(mp -> {
            // Completion is required for the `AsyncSubject` to deliver the player to its
            // subscribers.
            onVideoCompleted.onNext(mp);
            onVideoCompleted.onCompleted();
        });
        // Видео подготовлено к воспроизведению
        videoView.setOnPreparedListener(mp -> onVideoPrepared.onNext(mp));
        // Returning true marks the error as handled, so `VideoView` does not show its own error
        // dialog or call the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.e(TAG, "MediaPlayer onError what: " + what + ", extra: " + extra);
            // Посылаем информацию об ошибке
            onVideoError.onNext(mp);
            onVideoError.onCompleted();
            return true;
        });

        // Если видео проиграло
        onVideoCompleted.takeUntil(onDestroyed)
                // Посылаем информацию об ее проигрывании
                .doOnNext(mp -> onVideoPlayed.onNext(mp))
                .doOnNext(mp -> onVideoPlayed.onCompleted())
                // Получаем ratio изображения
                .concatMap(mp -> Rx.Bitmap.getRatio(interstitialBitmap))
                .map(r -> r > 1.0f ? 6 : 7)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(px -> {
                    ((ImageView) findViewById(R.id.imageView)).setImageBitmap(interstitialBitmap);
                    findViewById(R.id.interstitial).setVisibility(View.VISIBLE);
                    findViewById(R.id.video_view).setVisibility(View.INVISIBLE);
                })
                .subscribe(px -> duration = px);

        // Когда видео уже подготовлено
        onVideoPrepared.takeUntil(onDestroyed)
                .doOnNext(mp -> mediaPlayer = mp)
                .doOnNext(mp -> mute.onNext(mute.getValue()))
                .concatMap(mp -> Observable.interval(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        // Если видео проиграло - не продолжаем
                        .takeUntil(onVideoCompleted)
                        // получаем оставшееся время воспроизведения
                        .map(m -> mp.getDuration() - mp.getCurrentPosition())
                        // Если есть пауза - не продолжаем
                        .takeUntil(onPaused))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Logger.e(TAG, e))
                .subscribe(
                        // next
                        value ->
                                videoCounter.setText(Long.toString(TimeUnit.MILLISECONDS.toSeconds(value))),
                        // onError
                        e -> finish());

        // A playback error closes the screen.
        onVideoError.takeUntil(onDestroyed)
                .doOnNext(mp -> Logger.w(TAG, "MediaPlayer error. Activity destroyed"))
                .subscribe(mp -> finish());

        // If the video is over and press the button "back", it restarts the timer
        onBack.skipUntil(onVideoCompleted).takeUntil(onDestroyed)
                .observeOn(AndroidSchedulers.mainThread())
                      // Send to video counter restart
                .doOnNext(x -> restartTimer.onNext(null))
                .doOnNext(x -> restartTimer.onCompleted())
                .subscribe(x -> finish());

        // Send to video counter restart
        restartTimer
                .doOnNext(__ -> Logger.i(TAG, "Restart timer"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> {}, e -> Logger.e(TAG, e));

        // It was a click, and the page has left the app, so we do not watch dissolution
        // And when returned - close the current activity
        onAfterVideoClick.concatMap(x -> onResumed)
                .subscribe(x -> {
                    restartTimer.onNext(null);
                    restartTimer.onCompleted();
                    finish();
                }, e -> Logger.e(TAG, e));

        // In debug builds, one second after the first resume, seek close to the end of the video
        Observable.fromCallable(() -> getBuildConfigDebugValue(PlayerActivity.this)) // Если дебаг
                .filter(d -> d)
                .concatMap(x -> onResumed.take(1).delay(1, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread()) // Пусть знает, что событие в UI потоке
                .subscribe(
                        // next
                        value -> {
                            videoView.seekTo(duration - 1000);
                        },
                        // onError
                        e -> Logger.e(TAG, e)
                );
    }
}
