/*
 * Fans out analytics calls to every registered EventsListener. Each static generate method logs
 * its own name at debug level, then calls the matching onGenerate method of each listener with the
 * same arguments. Listeners can only be added, never removed, and a listener receives nothing
 * generated before it was added. With no listener registered, an event is only logged.
 */
package com.ssd.analytics;

import com.ssd.utils.Logger;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry points the game calls for analytics events. Each generate method hands its event to every
 * registered EventsListener, in the order they were added.
 */
public final class EventGenerator {
    private static final String TAG = "SSDLOG-EventGenerator";

    /**
     * Copy-on-write, so events may be generated from any thread while listeners are added.
     */
    private static final CopyOnWriteArrayList<EventsListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Private, so the class is used only through its static methods.
     */
    private EventGenerator() {
    }

    /**
     * A listener already registered is not added again.
     */
    public static void addAnalyticsListener(EventsListener listener) {
        // addIfAbsent compares with equals, so a listener equal to one already present is skipped
        // too. Each add copies the backing array, which is cheap only because adds are rare next
        // to events.
        listeners.addIfAbsent(listener);
    }

    public static void generateAppInfoEvent(String innerId) {
        // The log line names only the method, never its arguments.
        Logger.d(TAG, "generateAppInfoEvent");
        // The loop walks a snapshot taken when it starts. A listener added meanwhile misses this
        // event, and no ConcurrentModificationException can occur.
        for (EventsListener listener : listeners) {
            // An exception from a listener propagates to the caller and skips the listeners after
            // it; the same holds in every generate method.
            listener.onGenerateAppInfoEvent(innerId);
        }
    }

    public static void generateAppInstallEvent() {
        Logger.d(TAG, "generateAppInstallEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateAppInstallEvent();
        }
    }

    public static void generateAppStartEvent(String data) {
        Logger.d(TAG, "generateAppStartEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateAppStartEvent(data);
        }
    }

    public static void generateButtonClickEvent(String buttonName) {
        Logger.d(TAG, "generateButtonClickEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateButtonClickEvent(buttonName);
        }
    }

    public static void generateCustomEvent(String data) {
        Logger.d(TAG, "generateCustomEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateCustomEvent(data);
        }
    }

    /**
     * The caller's map object itself is passed on, not a copy, so listeners see any later change
     * the caller makes to it.
     */
    public static void generateCustomEvent(Map<String, String> data) {
        Logger.d(TAG, "generateCustomEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateCustomEvent(data);
        }
    }

    public static void generateDeviceInfoEvent(String deviceName) {
        Logger.d(TAG, "generateDeviceInfoEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateDeviceInfoEvent(deviceName);
        }
    }

    public static void generateEndTimedEvent(String key) {
        Logger.d(TAG, "generateEndTimedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateEndTimedEvent(key);
        }
    }

    public static void generateGameOverEvent(String score) {
        Logger.d(TAG, "generateGameOverEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateGameOverEvent(score);
        }
    }

    public static void generateGeoInfoEvent(String geoInfo) {
        Logger.d(TAG, "generateGeoInfoEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateGeoInfoEvent(geoInfo);
        }
    }

    public static void generateInAppItemButtonClickEvent(String itemId, String type) {
        Logger.d(TAG, "generateInAppItemButtonClickEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppItemButtonClickEvent(itemId, type);
        }
    }

    public static void generateInAppPurchaseCanceledEvent(String inAppId) {
        Logger.d(TAG, "generateInAppPurchaseCanceledEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppPurchaseCanceledEvent(inAppId);
        }
    }

    public static void generateInAppPurchaseCompletedEvent(String itemId) {
        Logger.d(TAG, "generateInAppPurchaseCompletedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppPurchaseCompletedEvent(itemId);
        }
    }

    public static void generateInAppPurchaseFailedEvent(String itemId) {
        Logger.d(TAG, "generateInAppPurchaseFailedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppPurchaseFailedEvent(itemId);
        }
    }

    public static void generateInAppPurchaseRefundedEvent(String itemId) {
        Logger.d(TAG, "generateInAppPurchaseRefundedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppPurchaseRefundedEvent(itemId);
        }
    }

    /**
     * The flag is forwarded unchanged; the generator attaches no meaning to it.
     */
    public static void generateInAppPurchaseRestoredEvent(boolean alreadyRestored) {
        Logger.d(TAG, "generateInAppPurchaseRestoredEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppPurchaseRestoredEvent(alreadyRestored);
        }
    }

    public static void generateInAppShopButtonClickEvent() {
        Logger.d(TAG, "generateInAppShopButtonClickEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateInAppShopButtonClickEvent();
        }
    }

    /**
     * levelNum and rank are strings passed through without parsing, here and in the start and win
     * events.
     */
    public static void generateLevelLoseEvent(String levelNum, String rank) {
        Logger.d(TAG, "generateLevelLoseEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLevelLoseEvent(levelNum, rank);
        }
    }

    public static void generateLogEvent(String eventName) {
        Logger.d(TAG, "generateLogEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLogEvent(eventName);
        }
    }

    /**
     * Listeners get the two-argument onGenerateLogEvent, not the one-argument form, so each
     * overload reaches its own callback.
     */
    public static void generateLogEvent(String eventName, Map<String, String> data) {
        Logger.d(TAG, "generateLogEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLogEvent(eventName, data);
        }
    }

    /**
     * The generator keeps no timer state: this start and generateEndTimedEvent are separate calls,
     * and pairing them by name or key is left to the listeners.
     */
    public static void generateLogTimedEvent(String eventName) {
        Logger.d(TAG, "generateLogTimedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLogTimedEvent(eventName);
        }
    }

    public static void generateLogTimedEvent(String eventName, Map<String, String> data) {
        Logger.d(TAG, "generateLogTimedEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLogTimedEvent(eventName, data);
        }
    }

    /**
     * count is not checked, so zero or negative amounts reach the listeners as given.
     */
    public static void generateLootAppendEvent(String currencyName, int count) {
        Logger.d(TAG, "generateLootAppendEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLootAppendEvent(currencyName, count);
        }
    }

    /**
     * innerId goes along with the currency and count, unchanged, to each listener.
     */
    public static void generateLootConsumeEvent(String currencyName, String innerId, int count) {
        Logger.d(TAG, "generateLootConsumeEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateLootConsumeEvent(currencyName, innerId, count);
        }
    }

    public static void generateStartLevelEvent(String levelNum, String rank) {
        Logger.d(TAG, "generateStartLevelEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateStartLevelEvent(levelNum, rank);
        }
    }

    /**
     * sceneIndex and sceneName are forwarded together without any check that they match.
     */
    public static void generateStartSceneEvent(int sceneIndex, String sceneName) {
        Logger.d(TAG, "generateStartSceneEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateStartSceneEvent(sceneIndex, sceneName);
        }
    }

    public static void generateWinLevelEvent(String levelNum, String rank) {
        Logger.d(TAG, "generateWinLevelEvent");
        for (EventsListener listener : listeners) {
            listener.onGenerateWinLevelEvent(levelNum, rank);
        }
    }
}
