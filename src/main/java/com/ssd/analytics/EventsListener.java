/*
 * Declares one callback per analytics event, covering app info and lifecycle, clicks, level start,
 * win and loss, game over, in-app purchase outcomes, loot, scenes and named or timed log events.
 * Most values arrive as strings, even scores and level numbers. Only the loot counts and the scene
 * index are ints. Custom, log and timed log events each come in two forms: one with a bare string
 * and one that also carries a string-to-string map.
 */
package com.ssd.analytics;

import java.util.Map;

/**
 * Receiver of the game's analytics events, registered with EventGenerator.addAnalyticsListener.
 */
public interface EventsListener {

    void onGenerateAppInfoEvent(String innerId);

    void onGenerateAppInstallEvent();

    void onGenerateAppStartEvent(String data);

    void onGenerateButtonClickEvent(String buttonName);

    void onGenerateCustomEvent(String data);

    /**
     * Same event as the string form, but carrying key-value pairs instead of one string.
     */
    void onGenerateCustomEvent(Map<String, String> data);

    void onGenerateDeviceInfoEvent(String deviceName);

    void onGenerateEndTimedEvent(String key);

    void onGenerateGameOverEvent(String score);

    void onGenerateGeoInfoEvent(String geoInfo);

    void onGenerateInAppItemButtonClickEvent(String itemId, String type);

    void onGenerateInAppPurchaseCanceledEvent(String inAppId);

    void onGenerateInAppPurchaseCompletedEvent(String itemId);

    void onGenerateInAppPurchaseFailedEvent(String itemId);

    void onGenerateInAppPurchaseRefundedEvent(String itemId);

    /**
     * Takes a flag instead of an item id.
     */
    void onGenerateInAppPurchaseRestoredEvent(boolean alreadyRestored);

    void onGenerateInAppShopButtonClickEvent();

    void onGenerateLevelLoseEvent(String levelNum, String rank);

    void onGenerateLogEvent(String eventName);

    void onGenerateLogEvent(String eventName, Map<String, String> data);

    void onGenerateLogTimedEvent(String eventName);

    void onGenerateLogTimedEvent(String eventName, Map<String, String> data);

    void onGenerateLootAppendEvent(String currencyName, int count);

    void onGenerateLootConsumeEvent(String currencyName, String innerId, int count);

    void onGenerateStartLevelEvent(String levelNum, String rank);

    void onGenerateStartSceneEvent(int sceneIndex, String sceneName);

    void onGenerateWinLevelEvent(String levelNum, String rank);
}
