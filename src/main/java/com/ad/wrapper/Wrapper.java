/*
 * Sets up an activity's ad wrappers and owns the shared event stream. The static initializer hands
 * the events subject to Event and AdManager, and subscribes a logger that prints each event except
 * INTERSTITIAL_AFTER_TIME as one line. create parses the keys JSON, creates each given Wrapper
 * subclass, gives it the activity and the parsed JSON, and registers it for lifecycle callbacks.
 * It then reads the cross-promo flags and finally publishes ACTIVITY_ON_CREATE. The protected
 * static setters forward each ad interface to the class that uses it.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.content.Context;

import com.ssd.events.Event;
import com.ssd.utils.Logger;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public abstract class Wrapper extends ActivityLifecycleListener {

    /**
     * Wraps a PublishSubject, so subscribers only get events emitted after they subscribe, and
     * onNext calls from different threads are serialized.
     */
    public static SerializedSubject<Map<String, Object>, Map<String, Object>> events =
            new SerializedSubject<>(PublishSubject.create());

    protected Activity activity;

    @SafeVarargs
    public static void create(Activity activity,
                              String keysJson,
                              Class<? extends Wrapper>... wrappers) {
        // The log level is 2 when BuildConfig.DEBUG is true or cannot be read, and 8 otherwise.
        Logger.setLogLevel(getBuildConfigDebugValue(activity) ? 2 : 8);
        // Stays null if the keys string is not valid JSON. In that case every wrapper gets a null
        // keysJson and the cross-promo flags are not read.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(keysJson);
            Logger.d(TAG, "keysJson: " + jsonObject.toString(2));
            if (jsonObject.has(BUILD_TECH_VERSION)) {
                Logger.i(TAG, BUILD_TECH_VERSION + ": " + Integer.toString(jsonObject.getInt(BUILD_TECH_VERSION)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (Class<? extends Wrapper> wrapperClass: wrappers) {
            Wrapper thisWrapper = null;
            try {
                // Each class needs an accessible no-argument constructor.
                thisWrapper = wrapperClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            assert thisWrapper != null;
            thisWrapper.activity = activity;
            thisWrapper.keysJson = jsonObject;
            ActivityLifecycle.addActivityLifecycleListener(activity, thisWrapper);
            Logger.d(TAG, "Instantiated: " + wrapperClass.getName());
        }

        adInstance = AdInstance.getInstance(activity);
        if (jsonObject != null) {
            try {
                // A missing object or key throws and stops the remaining reads, so any flag after
                // it keeps its previous value.
                JSONObject crossPromoObject = jsonObject.getJSONObject("crosspromo_parameters");
                AdInstance.isCrossPromoStandardNeeded = crossPromoObject.getBoolean("standard");
                AdInstance.isCrossPromoInterstitialNeeded = crossPromoObject.getBoolean("interstitial");
                AdInstance.isCrossPromoVideoNeeded = crossPromoObject.getBoolean("video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Published after the wrappers and the AdInstance are set up, with the activity sent under
        // the key "activity".
        Rx.publish(events, Rx.ACTIVITY_ON_CREATE, TAG, "activity", activity);
    }

    static {
        // Runs once when the class is first initialized, so Event, AdManager and the logger are
        // attached before the body of create runs.
        Event.init(events);
        AdManager.init(events);
        // Log every event except the periodic interstitial timer tick
        events.filter(Wrapper::isNotAfterTimeEvent)
                .concatMap(Wrapper::formatEvent)
                .subscribe(Wrapper::logDebug, Wrapper::logError);
    }

    private static void logDebug(final String msg) {
        Logger.d("Rx", msg);
    }

    private static void logError(final Throwable e) {
        Logger.e("Rx", e);
    }

    private static final String TAG = "SSDLOG-Wrapper";
    private static final String BUILD_TECH_VERSION = "build_tech_version";
    protected JSONObject keysJson;
    private static volatile AdInstance adInstance;


    private static Boolean isNotIdEntry(final Map.Entry<String, Object> entry) {
        return !entry.getKey().equals("id");
    }

    private static Boolean isNotSenderEntry(final Map.Entry<String, Object> entry) {
        return !entry.getKey().equals("sender");
    }

    private static String formatEntry(final Map.Entry<String, Object> entry) {
        return ", " + entry.getKey() + ": " + entry.getValue();
    }

    /**
     * Every event must have an id, or the logging chain fails. After an error, logError reports it
     * and the subscription stops logging.
     */
    private static Boolean isNotAfterTimeEvent(final Map<String, Object> entry) {
        return !entry.get("id").equals(Rx.INTERSTITIAL_AFTER_TIME);
    }

    /**
     * For {id=loaded, sender=tag, type=video} this gives "tag: loaded, type: video", and other
     * entries follow the map's iteration order.
     */
    private static Observable<String> formatEvent(final Map<String, Object> event) {
        return Observable.just(event.get("sender") + ": ")
                .concatWith(Observable.just((String) event.get("id")))
                .concatWith(Observable.from(event.entrySet())
                        .filter(Wrapper::isNotIdEntry)
                        .filter(Wrapper::isNotSenderEntry)
                        .map(Wrapper::formatEntry))
                .collect(StringBuilder::new, StringBuilder::append)
                .map(StringBuilder::toString);
    }

    @Deprecated
    protected static void startCanShowTimer() {
        // The call ends in a RESTART_TIMER event.
        ShowInterstitial.startCanShowTimer(ShowInterstitial.INTERSTITIAL_COOLDOWN);
    }

    protected static void setInterstitialInterface(InterstitialInterface interstitialInterface) {
        Interstitial.setInterstitialInterface(interstitialInterface);
    }

    protected static void setRewardedVideoInterface(final RewardedVideoInterface rewardedVideoInterface) {
        RewardedVideo.setRewardedVideoInterface(rewardedVideoInterface);
    }

    protected static void setBannerInterface(BannerInterface bannerInterface) {
        Banner.setBannerInterface(bannerInterface);
    }

    protected static void setVideoInterface(VideoInterface videoInterface) {
        // A null interface is ignored there.
        Video.setVideoListener(videoInterface);
    }

    protected static void setCacheCrossPromoInterface(final CacheCrossPromoInterface cacheCrossPromoInterface) {
        CacheCrossPromo.setCacheCrossPromoInterface(cacheCrossPromoInterface);
    }

    protected static void setHardPromoInterface(HardPromoInterface hardPromoInterface) {
        HardPromo.setHardPromoInterface(hardPromoInterface);
    }

    /**
     * Reads DEBUG by reflection from the BuildConfig class in the context's package, and falls
     * back to true on any of the caught failures.
     */
    public static Boolean getBuildConfigDebugValue(Context context) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField("DEBUG");
            return (Boolean) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return true;
    }
}
