/*
 * Builds event maps and pushes them onto a shared event subject, and gives listeners a view of
 * that subject filtered by event id. publish emits an id entry, a sender entry and then the
 * varargs as key/value pairs, which pairsToMap and mapPairsFromList merge in order into one
 * LinkedHashMap. The constants name event ids and a few values sent with them.
 */
package com.ad.wrapper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.SerializedSubject;

public final class Rx {

    public final static String TYPE = "type";
    public final static String ACTIVITY_ON_CREATE = "activity_on_create";
    public final static String LOADED = "loaded";
    public final static String DISABLE_AD = "disable_ad";
    public final static String INTERSTITIAL_LOADED = "interstitial_loaded";
    public static final String REQUEST_INTERSTITIAL = "request_interstitial";
    public static final String INTERSTITIAL_SHOWN = "interstitial_shown";
    public static final String INTERSTITIAL_FAILED = "interstitial_failed";
    public static final String SHOW_INTERSTITIAL = "show_interstitial";
    public static final String INTERSTITIAL_CLOSED = "interstitial_closed";
    public static final String INTERSTITIAL_READY = "interstitial_ready";
    public static final String REWARDED_SHOWN = "rewarded_shown";
    public static final String PROMO_CLOSED = "promo_closed";
    public static final String INTERSTITIAL_AFTER_TIME = "interstitial_after_time";
    public static final String RESTART_TIMER = "restart_timer";
    public static final String PROMO_SHOWN = "promo_shown";
    public static final String VIDEO = "video";
    public static final String STATIC = "static";
    public static final String HARD = "hard";

    private static boolean matchesId(final String id,
                                     final Map<String, Object> event) {
        // A map without an "id" entry, or with a null one, makes this call throw
        // NullPointerException.
        return event.get("id").equals(id);
    }

    static <KEY, VALUE> Map<KEY, VALUE> singletonPair(final List<VALUE> list) {
        // The first element is cast unchecked to the key type, and a one-element list has no index
        // 1, so the call throws.
        return Collections.singletonMap((KEY) list.get(0), list.get(1));
    }

    static <KEY, VALUE> Observable<LinkedHashMap<KEY, VALUE>> pairsToMap(
            final List<Map<KEY, VALUE>> entries) {
        return Observable.<LinkedHashMap<KEY, VALUE>>just(new LinkedHashMap<KEY, VALUE>())
                .concatMap(map -> mapPairsFromList(entries, map));
    }

    static <KEY, VALUE> Observable<LinkedHashMap<KEY, VALUE>> mapPairsFromList(
            final List<Map<KEY, VALUE>> entries, final LinkedHashMap<KEY, VALUE> map) {
        // Later keys replace earlier equal keys but keep the first key's position. last() only
        // waits for the whole list, so the filled map is emitted once.
        return Observable.from(entries)
                .doOnNext(map::putAll)
                .last()
                .map((last) -> map);
    }

    /**
     * data must alternate key and value, so publish(events, "loaded", "tag", "type", "video")
     * emits {id=loaded, sender=tag, type=video}. An odd count leaves a pair that singletonPair
     * cannot read.
     */
    public static void publish(
            final SerializedSubject<Map<String, Object>, Map<String, Object>> events,
            final String id, String sender, Object... data) {
        // The chain runs on the computation scheduler, so subscribers get the event after publish
        // returns, and nothing here orders events from separate calls.
        Observable.<Map<String, Object>>just(Collections.singletonMap("id", id))
                .concatWith(Observable.just(Collections.singletonMap("sender", sender)))
                .concatWith(Observable.from(data)
                        .buffer(2)
                        .map(Rx::singletonPair))
                .toList()
                .concatMap(Rx::pairsToMap)
                .subscribeOn(Schedulers.computation())
                .subscribe(events::onNext);
    }

    public static Observable<Map<String, Object>>
    subscribe(final SerializedSubject<Map<String, Object>, Map<String, Object>> events, String id) {
        return events.filter(event -> matchesId(id, event));
    }

}
