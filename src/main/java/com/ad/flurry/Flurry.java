/*
 * Starts the Flurry analytics agent with the FlurryID from keysJson and forwards the app's
 * analytics events to it. onCreate builds the agent, with its logging on when the BuildConfig
 * debug check passes, then registers eventsListener with EventGenerator. Most callbacks write to
 * Logger and send a FlurryAgent event whose name joins an event constant and the arguments with
 * dots. The app info, install, start, device, geo, end-timed, timed and plain log callbacks only
 * write to Logger. Custom events carry parameters as a map, either passed in directly or parsed
 * from a JSON object.
 */
package com.ad.flurry;

import android.content.Context;
import android.os.Bundle;

import com.ad.wrapper.Wrapper;
import com.flurry.android.FlurryAgent;
import com.ssd.analytics.EventGenerator;
import com.ssd.analytics.EventsListener;
import com.ssd.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on keysJson and activity, which are not declared here, being set before onCreate runs.
 */
public class Flurry extends Wrapper {
    private static final String TAG = "SSDLOG-Flurry";

    public static final String APP_START_EVENT_NAME = "app_start";
    /**
     * Each name forms the first dotted segment of the events built from it.
     */
    private static final String START_SCENE_EVENT_NAME = "scene_start";
    private static final String LEVEL_START_EVENT_NAME = "level_start";
    private static final String GAME_OVER_EVENT_NAME = "game_over";
    private static final String LEVEL_LOSE_EVENT_NAME = "level_lose";
    private static final String LEVEL_WIN_EVENT_NAME = "level_win";
    private static final String LOOT_APPEND_EVENT_NAME = "loot_append";
    private static final String LOOT_CONSUME_EVENT_NAME = "loot_consume";
    private static final String IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME = "inapp_shop_button_click";
    private static final String IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME = "inapp_item_button_click";
    private static final String IN_APP_PURCHASE_COMPLETED_EVENT_NAME = "inapp_purchase_completed";
    private static final String IN_APP_PURCHASE_FAILED_EVENT_NAME = "inapp_purchase_failed";
    private static final String IN_APP_PURCHASE_REFUNDED_EVENT_NAME = "inapp_purchase_refunded";
    private static final String IN_APP_PURCHASE_CANCELED_EVENT_NAME = "inapp_purchase_cancelled";
    private static final String IN_APP_PURCHASE_RESTORED_EVENT_NAME = "inapp_purchase_restored";
    private static final String BUTTON_CLICK_EVENT_NAME = "button_click";
    private static final String CUSTOM_EVENT = "custom";

    public static final String FIELD_INNER_ID = "inner_id";

    @Override
    public void onCreate(Bundle bundle) {
        // optString gives a fallback instead of throwing when the FlurryID key is absent.
        final String id = keysJson.optString("FlurryID");

        Logger.i(TAG, "Init id: " + id);

        // Agent logging follows isDebugBuild, so a missing BuildConfig class turns logging on.
        new FlurryAgent.Builder()
                .withLogEnabled(isDebugBuild(activity))
                .build(activity, id);

        // Listener registration comes after the agent is built, so events are forwarded only to an
        // initialized agent.
        EventGenerator.addAnalyticsListener(eventsListener);
    }



    /**
     * Runs the same reflection check as VideoActivity.getBuildConfigDebugValue, defaulting to true
     * when a caught lookup fails.
     */
    private boolean isDebugBuild(Context context) {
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

    /**
     * Event names are built by concatenation, so an argument that contains dots adds extra name
     * segments.
     */
    private EventsListener eventsListener = new EventsListener() {

        @Override
        public void onGenerateAppInfoEvent(String innerId) {
            Logger.d(TAG, "onGenerateAppInfoEvent | " + innerId);
        }

        @Override
        public void onGenerateAppInstallEvent() {
            Logger.d(TAG, "onGenerateAppInstallEvent");
        }

        @Override
        public void onGenerateAppStartEvent(String data) {
            Logger.d(TAG, "onGenerateAppStartEvent");
        }

        @Override
        public void onGenerateButtonClickEvent(String buttonName) {
            Logger.d(TAG, "onGenerateButtonClickEvent");
            Logger.d(TAG, BUTTON_CLICK_EVENT_NAME + " | " + buttonName);
            // For example, a button named play logs button_click.play.
            FlurryAgent.logEvent(BUTTON_CLICK_EVENT_NAME + "." + buttonName);
        }

        @Override
        public void onGenerateCustomEvent(String data) {
            Logger.d(TAG, "onGenerateCustomEvent1");
            Logger.d(TAG, CUSTOM_EVENT + " | " + data);

            Map<String, String> conditions = new HashMap<>();

            // Stays custom when the data is not JSON or has no custom_event_name.
            String eventName = CUSTOM_EVENT;

            try {
                JSONObject dataJson = new JSONObject(data);

                try {
                    // For example, {"custom_event_name":"shop","coins":"5"} gives the event name
                    // shop. with the trailing dot kept, and a parameter coins=5.
                    eventName = dataJson.getString("custom_event_name");
                    eventName += ".";
                    // Removed so that the name is not also sent as a parameter.
                    dataJson.remove("custom_event_name");
                } catch (Exception e) {
                    Logger.d(TAG, String.valueOf(e));
                }

                // names() returns null for an empty object, for example when only
                // custom_event_name was given. The exception that follows is caught below, and the
                // event is then sent with no parameters.
                JSONArray names = dataJson.names();
                for (int i = 0; i < names.length(); i++) {
                    conditions.put(names.getString(i), dataJson.getString(names.getString(i)));
                }
            } catch (Exception e) {
                // A failure partway through keeps the parameters that were already added.
                Logger.d(TAG, String.valueOf(e));
            }

            // Sent even when parsing fails, with the name and parameters gathered so far.
            FlurryAgent.logEvent(eventName, conditions);
        }

        @Override
        public void onGenerateCustomEvent(Map<String, String> data) {
            Logger.d(TAG, "onGenerateCustomEvent2");
            Logger.d(TAG, CUSTOM_EVENT);
            // The map form skips parsing and always uses the plain custom name.
            FlurryAgent.logEvent(CUSTOM_EVENT, data);
        }

        @Override
        public void onGenerateDeviceInfoEvent(String deviceName) {
            Logger.d(TAG, "onGenerateDeviceInfoEvent | " + deviceName);
        }

        @Override
        public void onGenerateEndTimedEvent(String key) {
            Logger.d(TAG, "onGenerateEndTimedEvent | " + key);
        }

        @Override
        public void onGenerateGameOverEvent(String score) {
            Logger.d(TAG, "onGenerateGameOverEvent");
            Logger.d(TAG, GAME_OVER_EVENT_NAME + " | " + score);
            // For example, a score of 1200 logs game_over.1200.
            FlurryAgent.logEvent(GAME_OVER_EVENT_NAME + "." + score);

        }

        @Override
        public void onGenerateGeoInfoEvent(String geoInfo) {
            Logger.d(TAG, "onGenerateGeoInfoEvent | " + geoInfo);
        }

        @Override
        public void onGenerateInAppItemButtonClickEvent(String itemId, String type) {
            Logger.d(TAG, "onGenerateInAppItemButtonClickEvent");
            Logger.d(TAG, IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + " | " + itemId + " | " + type);

            // Item and type both become name segments, for example
            // inapp_item_button_click.gold.consumable.
            FlurryAgent.logEvent(IN_APP_ITEM_BUTTON_CLICK_EVENT_NAME + "." + itemId + "." + type);

        }

        @Override
        public void onGenerateInAppPurchaseCanceledEvent(String inAppId) {
            Logger.d(TAG, "onGenerateInAppPurchaseCanceledEvent");
            Logger.d(TAG, IN_APP_PURCHASE_CANCELED_EVENT_NAME + " | " + inAppId);
            FlurryAgent.logEvent(IN_APP_PURCHASE_CANCELED_EVENT_NAME + "." + inAppId);
        }

        @Override
        public void onGenerateInAppPurchaseCompletedEvent(String itemId) {
            Logger.d(TAG, "onGenerateInAppPurchaseCompletedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_COMPLETED_EVENT_NAME + " | " + itemId);
            FlurryAgent.logEvent(IN_APP_PURCHASE_COMPLETED_EVENT_NAME + "." + itemId);
        }

        @Override
        public void onGenerateInAppPurchaseFailedEvent(String itemId) {
            Logger.d(TAG, "onGenerateInAppPurchaseFailedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_FAILED_EVENT_NAME + " | " + itemId);
            FlurryAgent.logEvent(IN_APP_PURCHASE_FAILED_EVENT_NAME + "." + itemId);
        }

        @Override
        public void onGenerateInAppPurchaseRefundedEvent(String itemId) {
            Logger.d(TAG, "onGenerateInAppPurchaseRefundedEvent");
            Logger.d(TAG, IN_APP_PURCHASE_REFUNDED_EVENT_NAME + " | " + itemId);
            FlurryAgent.logEvent(IN_APP_PURCHASE_REFUNDED_EVENT_NAME + "." + itemId);
        }

        @Override
        public void onGenerateInAppPurchaseRestoredEvent(boolean alreadyRestored) {
            Logger.d(TAG, "onGenerateInAppPurchaseRestoredEvent");
            Logger.d(TAG, IN_APP_PURCHASE_RESTORED_EVENT_NAME + " | " + alreadyRestored);
            // The flag appears in the name as true or false.
            FlurryAgent.logEvent(IN_APP_PURCHASE_RESTORED_EVENT_NAME + "." + Boolean.toString(alreadyRestored));
        }

        @Override
        public void onGenerateInAppShopButtonClickEvent() {
            Logger.d(TAG, "onGenerateInAppShopButtonClickEvent");
            Logger.d(TAG, IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);
            FlurryAgent.logEvent(IN_APP_SHOP_BUTTON_CLICK_EVENT_NAME);

        }

        @Override
        public void onGenerateLevelLoseEvent(String levelNum, String rank) {
            Logger.d(TAG, "onGenerateLevelLoseEvent");
            Logger.d(TAG, LEVEL_LOSE_EVENT_NAME + " | " + levelNum + " | " + rank);
            FlurryAgent.logEvent(LEVEL_LOSE_EVENT_NAME + "." + levelNum + "." + rank);
        }

        @Override
        public void onGenerateLogEvent(String eventName) {
            // Plain and timed log events only reach Logger; nothing is sent to Flurry for them.
            Logger.d(TAG, "onGenerateLogEvent1 | " + eventName);

        }

        @Override
        public void onGenerateLogEvent(String event, Map<String, String> data) {
            Logger.d(TAG, "onGenerateLogEvent2 | " + event);
        }

        @Override
        public void onGenerateLogTimedEvent(String eventName) {
            Logger.d(TAG, "onGenerateLogTimedEvent1 | " + eventName);
        }

        @Override
        public void onGenerateLogTimedEvent(String eventName, Map<String, String> data) {
            Logger.d(TAG, "onGenerateLogTimedEvent2 | " + eventName);
        }

        @Override
        public void onGenerateLootAppendEvent(String currencyName, int count) {
            Logger.d(TAG, "onGenerateLootAppendEvent");
            Logger.d(TAG, LOOT_APPEND_EVENT_NAME + " | " + currencyName + " | " + count);
            // For example, coins with a count of 50 logs loot_append.coins.50.
            FlurryAgent.logEvent(LOOT_APPEND_EVENT_NAME + "." + currencyName + "." + count);
        }

        @Override
        public void onGenerateLootConsumeEvent(String currencyName, String innerId, int count) {
            Logger.d(TAG, "onGenerateLootConsumeEvent");
            Logger.d(TAG, LOOT_CONSUME_EVENT_NAME + " | " + currencyName + " | " + innerId + " | " + count);

            // The count segment comes before innerId, the reverse of the parameter order, for
            // example loot_consume.coins.10.sword.
            FlurryAgent.logEvent(LOOT_CONSUME_EVENT_NAME + "." + currencyName + "." + count + "." + innerId);
        }

        @Override
        public void onGenerateStartLevelEvent(String levelNum, String rank) {
            Logger.d(TAG, "onGenerateStartLevelEvent");
            // Only the base name goes to Logger here, while the event itself still carries the
            // level and rank.
            Logger.d(TAG, LEVEL_START_EVENT_NAME);

            FlurryAgent.logEvent(LEVEL_START_EVENT_NAME + "." + levelNum + "." + rank);
        }

        @Override
        public void onGenerateStartSceneEvent(int sceneIndex, String sceneName) {
            Logger.d(TAG, "onGenerateStartSceneEvent");
            Logger.d(TAG, START_SCENE_EVENT_NAME + " | " + sceneIndex + " | " + sceneName);

            // The scene name comes before the index in the event, for example scene_start.menu.0.
            FlurryAgent.logEvent(START_SCENE_EVENT_NAME + "." + sceneName + "." + sceneIndex);
        }

        @Override
        public void onGenerateWinLevelEvent(String levelNum, String rank) {
            Logger.d(TAG, "onGenerateWinLevelEvent");
            Logger.d(TAG, LEVEL_WIN_EVENT_NAME + " | " + levelNum + " | " + rank);

            // For example, level 3 with rank A logs level_win.3.A.
            FlurryAgent.logEvent(LEVEL_WIN_EVENT_NAME + "." + levelNum + "." + rank);
        }
    };
}
