/*
 * Decides when a full-screen ad may be shown and shows it, driven by string-named map events on a
 * shared bus. init wires every subscription: load and shown events set per-type loaded flags, the
 * first activity_on_create loads the delay from an asset and polls the cross-promo caches each
 * second, and restart_timer drives a seconds counter into timer. combineLatest over timer-passed,
 * showing, commercial and promo flags computes isReady and publishes interstitial_ready when it
 * changes. A show_interstitial request then shows the highest-priority loaded ad. All state lives
 * in static subjects, so calling init again adds a second set of subscriptions to the same state.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;

import static com.ad.wrapper.Rx.publish;
import static rx.Observable.fromCallable;
import static rx.Observable.interval;
import static rx.Observable.just;
import static rx.Observable.merge;

/**
 * Методы показа рекламы с учетом интервалов.
 */
class AdManager
{

    public static final String RX = "Rx";
    private static final String TAG = "AdManager";
    /**
     * Default delay in seconds, used when am_project.txt has no interstitial_delay; the timer
     * counts whole seconds, so 60 means one minute after a restart.
     */
    private static final long REGLAMENT_DELAY = 60;

    /**
     * Overwritten once with the asset value after the first activity_on_create; read on each timer
     * tick and in the remaining-time log.
     */
    private static long DELAY = REGLAMENT_DELAY;

    /**
     * Set true by interstitial_loaded and false by interstitial_shown of type video; every other
     * type value drives the static flag instead.
     */
    private static BehaviorSubject<Boolean> commercialVideoLoaded = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> commercialStaticLoaded = BehaviorSubject.create(false);

    /**
     * These three flags are written only by the one-second polling loop in init, which stops once
     * any of them is true, so afterwards they keep their last polled values.
     */
    private static BehaviorSubject<Boolean> promoVideoLoadedSubject = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> promoStaticLoadedSubject = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> isHardPromoSubject = BehaviorSubject.create(false);

    /**
     * Recomputed inside the combineLatest in init and read synchronously whenever a show request
     * arrives.
     */
    private static BehaviorSubject<Boolean> isReady = BehaviorSubject.create(false);
    /**
     * Seconds since the last restart_timer; its initial 0 is skipped by both subscribers, and it
     * is completed when ads are disabled, after which further values are ignored.
     */
    private static BehaviorSubject<Long> timer = BehaviorSubject.create(0L);
    /**
     * Starts true so readiness does not wait for a first timer run; the first tick after a restart
     * emits 0, which turns it false until the count reaches DELAY.
     */
    private static BehaviorSubject<Boolean> timerPassed = BehaviorSubject.create(true);
    /**
     * True from an accepted show request until interstitial_closed or promo_closed arrives, or
     * until no ad could be shown.
     */
    private static BehaviorSubject<Boolean> isShow = BehaviorSubject.create(false);


    /**
     * Emits the instance's disable flag once, read on the io scheduler.
     */
    static Observable<Boolean> isAdDisabled(Activity activity)
    {
        return Observable.fromCallable(() -> AdInstance.getInstance(activity).isAdDisabled())
                         .subscribeOn(Schedulers.io());
    }


    /**
     * Reads and parses the asset on the io scheduler; a missing key yields REGLAMENT_DELAY, while
     * a read or parse error reaches the subscriber in init, which logs it and leaves DELAY
     * unchanged.
     */
    static Observable<Long> getDelayFromAmProject(Activity activity)
    {
        return fromCallable(() -> AssetsUtils.getAllFileData(activity, "am_project.txt"))
                .concatMap(s -> fromCallable(() -> new JSONObject(s)))
                .map(jsonObject -> jsonObject.optLong("interstitial_delay", REGLAMENT_DELAY))
                .subscribeOn(Schedulers.io());
    }


    /**
     * Events are maps read through get, such as "type" for load and shown events and "activity"
     * for activity_on_create.
     */
    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> bus)
    {

        // update ready states
        Rx.subscribe(bus, "interstitial_loaded")
          .groupBy(o -> o.get("type"))
          .flatMap(o -> o.getKey().equals("video") ? o.doOnNext(it -> commercialVideoLoaded.onNext(true))
                                                     : o.doOnNext(it -> commercialStaticLoaded.onNext(true)))
          .subscribe();

        Rx.subscribe(bus, "interstitial_shown")
          .groupBy(o -> o.get("type"))
          .flatMap(o -> o.getKey().equals("video") ? o.doOnNext(it -> commercialVideoLoaded.onNext(false))
                                                     : o.doOnNext(it -> commercialStaticLoaded.onNext(false)))
          .subscribe();


        // share lets the disable check, the delay load and the promo polling reuse one bus
        // subscription.
        Observable<Activity> activityObservable = Rx.subscribe(bus, "activity_on_create")
                                                    .map(o -> o.get("activity"))
                                                    .cast(Activity.class)
                                                    .share();

        // Emits only true values, from either a per-activity disable check or any disable_ad
        // event; shared because it both completes the timer and ends show requests.
        Observable adDisabledObservable = activityObservable
                .concatMap(AdManager::isAdDisabled)
                .doOnNext(aBoolean -> Logger.i(RX, "AdDisabled: " + aBoolean))
                .mergeWith(Rx.subscribe(bus, "disable_ad")
                             .map(o -> true))
                .filter(aBoolean -> aBoolean)
                .share();

        // Once the timer completes, timerPassed keeps its last value and interstitial_after_time
        // is no longer published.
        adDisabledObservable
                .subscribe(o -> timer.onCompleted());


        // get delay from am project
        activityObservable
                .take(1)
                .concatMap(AdManager::getDelayFromAmProject)
                .doOnNext(aLong -> Logger.i(RX, "Interstitial delay: " + aLong))
                .subscribe(aLong -> DELAY = aLong, o -> Logger.e(RX, o));

        // update promo state
        activityObservable
                .take(1)
                .concatMap(activity -> interval(1, TimeUnit.SECONDS)
                        .takeUntil(o -> promoVideoLoadedSubject.getValue()
                                        || promoStaticLoadedSubject.getValue()
                                        || isHardPromoSubject.getValue())
                        .doOnNext(o -> promoVideoLoadedSubject.onNext(AdInstance.getInstance(activity).hasCrossPromoVideoCached()))
                        .doOnNext(o -> promoStaticLoadedSubject.onNext(AdInstance.getInstance(activity).hasCrossPromoInterstitialCached()))
                        .doOnNext(o -> isHardPromoSubject.onNext(HardPromo.hasListener()))
                                      )
                .subscribe(o -> {}, o -> {}, () -> Logger.d(RX, "AdManager: promo loaded"));


        // timer
        timer
                .skip(1)
                .map(aLong -> aLong >= DELAY)
                .distinctUntilChanged()
                .subscribe(aBoolean -> timerPassed.onNext(aBoolean));

        // Publishes every elapsed-second count, including the 0 emitted right after each restart.
        timer
                .skip(1)
                .subscribe(aLong -> publish(bus, "interstitial_after_time", "AdManager", "value", aLong));


        // init timer
        merge(Rx.subscribe(bus, "interstitial_closed"),
              Rx.subscribe(bus, "promo_closed"))
                .doOnNext(o -> isShow.onNext(false))
                .subscribe(o -> publish(bus, "restart_timer", "AdManager"));


        // switchMap drops the running count on each restart; startWith(-1) plus one emits 0 at
        // once, then 1, 2 and so on each second. Counting stops at interstitial_shown or
        // promo_shown, leaving timer at its last value until the close event restarts it.
        Rx.subscribe(bus, "restart_timer")
          .switchMap(restartTimerObj -> interval(1, TimeUnit.SECONDS)
                  .startWith(-1L)
                  .map(aLong -> aLong + 1)
                  .takeUntil(Observable.merge(Rx.subscribe(bus, "interstitial_shown"),
                                              Rx.subscribe(bus, "promo_shown"))))
          .observeOn(AndroidSchedulers.mainThread())
          .doOnNext(aLong -> Logger.v(RX, "timer: " + aLong))
          .subscribe(o -> timer.onNext(o));


        isShow.subscribe(aBoolean -> Logger.i(RX, "is_show: " + aBoolean));


        // combine ALL
        Observable.combineLatest(
                timerPassed,
                isShow,
                Observable.combineLatest(commercialVideoLoaded,
                                         commercialStaticLoaded,
                                         (video, interstitial) -> video || interstitial)
                          .distinctUntilChanged(),
                Observable.combineLatest(promoVideoLoadedSubject,
                                         promoStaticLoadedSubject,
                                         isHardPromoSubject,
                                         (video, interstitial, hardPromo) -> video || interstitial || hardPromo)
                          .distinctUntilChanged(),
                (passed, show, commercial, promo) -> {
                    // && binds tighter than ||, so promo counts only with isCrossPromoVideoNeeded:
                    // passed true, show false, commercial false, promo true gives ready only when
                    // that flag is set.
                    isReady.onNext(passed && !show && (commercial || promo && AdInstance.isCrossPromoVideoNeeded));
                    // The array holds key/value pairs for publish; skip(1) drops the combination
                    // built from initial defaults, and distinctUntilChanged keyed on isReady
                    // publishes only changes in readiness.
                    return new Object[] { "value", isReady.getValue(), "timer_passed", passed, "is_show", show, "commercial", commercial, "promo", promo };
                })
                  .skip(1)
                  .distinctUntilChanged(o -> isReady.getValue())
                  .subscribe(o -> publish(bus, "interstitial_ready", "AdManager", o));

        // onBackpressureDrop discards requests that arrive faster than they are consumed, and each
        // kept request becomes the readiness at that moment.
        @SuppressWarnings("unchecked")
        Observable<Boolean> showObservable = Rx.subscribe(bus, "show_interstitial")
                                               .onBackpressureDrop()
                                               .takeUntil(adDisabledObservable)
                                               .map(show -> isReady.getValue())
                                               .share();

        // Rejected requests log the seconds left, e.g. DELAY 60 with timer at 45 logs remain: 15.
        showObservable
                .filter(aBoolean -> !aBoolean)
                .subscribe(o -> Logger.w(RX, "remain: " + (DELAY - timer.getValue())));

        // Concat order sets priority: commercial video, commercial static, promo video, promo
        // static (only when AdInstance.isCrossPromoInterstitialNeeded), hard promo. first() stops
        // after the first loaded one, so only one show runs.
        // With nothing loaded, first() errors; isShow is reset and the error is swallowed so later
        // requests still work.
        showObservable
                .filter(aBoolean -> aBoolean)
                .doOnNext(aBoolean -> isShow.onNext(true))
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(show -> Observable.concat(
                        just(commercialVideoLoaded.getValue())
                                .filter(aBoolean -> aBoolean)
                                .doOnNext(o -> Video.show()),
                        just(commercialStaticLoaded.getValue())
                                .filter(aBoolean -> aBoolean)
                                .doOnNext(o -> Interstitial.show()),
                        just(promoVideoLoadedSubject.getValue())
                                .filter(aBoolean -> aBoolean)
                                .doOnNext(o -> AdInstance.getInstance(AdInstance.getActivity).ShowCrossPromoVideoBanner())
                                .doOnNext(o -> publish(bus, "promo_shown", "AdManager", "type", "loaded")),
                        just(promoStaticLoadedSubject.getValue())
                                .filter(aBoolean -> aBoolean && AdInstance.isCrossPromoInterstitialNeeded)
                                .doOnNext(o -> AdInstance.getInstance(AdInstance.getActivity).ShowCrossPromoInterstitial())
                                .doOnNext(o -> publish(bus, "promo_shown", "AdManager", "type", "loaded")),
                        just(isHardPromoSubject.getValue())
                                .filter(aBoolean -> aBoolean)
                                .doOnNext(o -> HardPromo.show())
                                .doOnNext(o -> publish(bus, "promo_shown", "AdManager", "type", "hard"))
                                                          )
                            .first()
                            .doOnError(throwable -> Logger.w(RX, "no Interstitial/Video"))
                            .doOnError(o -> isShow.onNext(false))
                            .onErrorResumeNext(Observable.empty()))
                .subscribe(o -> {}, o -> Logger.e(RX, o));
    }
}
