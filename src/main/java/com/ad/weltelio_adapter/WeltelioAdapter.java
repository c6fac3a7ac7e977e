/*
 * Forwards app lifecycle and two kinds of ad-shown events to the WelteLio analytics library.
 * onCreate reads the inner id from the build config and throws if it is missing. It then
 * initialises WelteLio, attaches a listener that only logs, and subscribes to interstitial_shown
 * and rewarded_shown events, reporting them with the event's sender as the sdk parameter. onStart
 * and onStop pass the activity lifecycle through to WelteLio.
 */
package com.ad.weltelio_adapter;

import android.os.Bundle;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.weltelio.analytics.WelteLio;
import com.weltelio.analytics.EventListener;
import com.ssd.ssdconfigsparser.BuildsParser;
import com.ssd.utils.Logger;
import com.ssd.utils.Strings;

import java.util.Collections;
import java.util.Map;

import rx.Observable;

public class WeltelioAdapter extends Wrapper {

    public static final String TAG = "SSDLOG-WelteLio-Adapter";

    public static final String APP_START_EVENT_NAME = "app_start";
    public static final String START_SCENE_EVENT_NAME = "scene_start";
    public static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    public static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";
    public static final String LEVEL_START_EVENT_NAME = "level_start";
    public static final String LEVEL_WIN_EVENT_NAME = "level_win";
    public static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    public static final String BUTTON_CLICK_EVENT_NAME = "button_click";
    public static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";
    public static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";
    public static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    public static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    public static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    public static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";
    public static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    public static final String GAME_OVER_EVENT_NAME = "game_over";
    public static final String FIELD_INNER_ID = "inner_id";
    /**
     * Static, so it is shared by every adapter instance; it stays empty when the build config
     * cannot be read, which makes onCreate throw.
     */
    private static String innerId = "";

    public static final String CUSTOM_EVENT = "custom";

    /**
     * Each callback ignores its event name and data and logs only the constant custom under TAG.
     */
    public EventListener eventListener = new EventListener() {
        @Override
        public void logTimedEvent(String eventName) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void logTimedEvent(String eventName, Map<String, String> customData) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void onEndTimedEvent(String eventName) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void onLogEvent(String name) {
            Logger.d(TAG, CUSTOM_EVENT);
        }

        @Override
        public void onLogEvent(String name, Map<String, String> parameter) {
            Logger.d(TAG, CUSTOM_EVENT);
        }
    };

    /**
     * Keeps only events whose map has a non-null sender, casts it to String and drops empty
     * strings. A sender that is not a String throws ClassCastException, which goes to the
     * subscriber's error handler and ends that subscription.
     */
    private Observable<String> subscribeToVideoEvents(String event) {
        return Rx.subscribe(events, event)
                .filter(e -> e.containsKey("sender"))
                .map(e -> e.get("sender"))
                .filter(sender -> sender != null)
                .cast(String.class)
                .filter(sender -> !Strings.isStringEmptyOrNull(sender));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any failure reading the config is only logged here; the emptiness check below then
            // rejects it.
            innerId = BuildsParser.getInstance(activity).getInnerId();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // Fails onCreate rather than initialising WelteLio without an id.
        if (Strings.isStringEmptyOrNull(innerId)){
            RuntimeException e = new RuntimeException("Invalid innerId");
            Logger.e(TAG, e);
            throw e;
        }
        // WelteLio is initialised before the listener is attached and before any event is
        // forwarded.
        WelteLio.init(activity, innerId);
        WelteLio.Event.setEventListener(eventListener);

        // For example, an interstitial_shown event whose sender is X produces
        // logEvent("video_show", {sdk=X}); errors are logged and end the stream.
        subscribeToVideoEvents("interstitial_shown")
                .subscribe(
                        sdk -> WelteLio.Event.logEvent("video_show", Collections.singletonMap("sdk", sdk)),
                        e -> Logger.e(TAG, e));

        subscribeToVideoEvents("rewarded_shown")
                .subscribe(
                        sdk -> WelteLio.Event.logEvent("rewarded_video_show", Collections.singletonMap("sdk", sdk)),
                        e -> Logger.e(TAG, e));
    }

    @Override
    public void onStart() {
        WelteLio.onActivityStart(activity);
    }

    @Override
    public void onStop() {
        WelteLio.onActivityStop(activity);
    }
}
