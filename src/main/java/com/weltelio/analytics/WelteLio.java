/*
 * Static entry point of the analytics SDK that ties app setup, activity lifecycle and event
 * logging to one current Session. init stores the app ID, given directly or read from the
 * am_builds.txt asset. On its first valid call it also creates EventsStorage, chains a
 * crash-logging uncaught-exception handler and registers eventsListener with EventGenerator.
 * onActivityStart and onActivityStop keep a list of started activities: the first start opens a
 * foreground session, and the last stop ends it. When background tracking is enabled, that last
 * stop also opens a background session, which pauseBackgroundSession ends. Events from the Event
 * class or eventsListener reach the session only after canLogEvent confirms a valid app ID and an
 * existing session.
 */
package com.weltelio.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.ssd.analytics.EventGenerator;
import com.ssd.analytics.EventsListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main WelteLio analytics class
 */
public class WelteLio {
    /**
     * Type codes passed to Session.logSessionEndEvent: the periodic timer always reports
     * FOREGROUND_SESSION, and pauseBackgroundSession reports BACKGROUND_SESSION.
     */
    private static final int FOREGROUND_SESSION = 0;
    private static final int BACKGROUND_SESSION = 1;

    /**
     * Period in milliseconds of the timer that re-logs a session-end event while the app is in the
     * foreground.
     */
    private static final int SESSION_END_TRACK_PERIOD = 5000; /*5 second*/

    /**
     * Setup this SDK url
     */
    static final String URL = "http://stat.sdk-stats.example/stat/4";

    private static String appId;
    /**
     * Replaced by the latest activity in onActivityStart and onActivityStop.
     */
    private static Context context;

    /**
     * Tag for logcat
     */
    static final String TAG = "WelteLio";

    /**
     * Null until the first onSessionStart. Each later start replaces it, and onSessionEnd leaves
     * it set.
     */
    private static Session session;
    /**
     * The session that onSessionEnd ended last, so pauseBackgroundSession ends no session twice.
     */
    private static Session endedSession;
    /**
     * Drives the periodic foreground session-end event. It is cancelled before every session start
     * and at every session end, so at most one such timer runs.
     */
    private static Timer sessionEndTimer;
    /**
     * Started activities, with no duplicates; an empty list means no activity of the app is
     * started.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();
    static EventsStorage eventsStorage;
    /**
     * Bridges events raised through EventGenerator into the current session. Each callback only
     * warns unless canLogEvent passes. Many callbacks join an Event name and their arguments with
     * dots into one key for logDeprecatedEvent.
     */
    private static EventsListener eventsListener = new EventsListener() {

        //general events
        @Override
        public void onGenerateStartSceneEvent(int id, String name) {
            if (canLogEvent()) {
                // The name goes before the id: for id 3 and name menu, the key is the scene-start
                // event name followed by .menu.3.
                String eventKey = Session.Event.SCENE_START.getName() + "." + name +
                        "." + id;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateCustomEvent(String key) {
            if (canLogEvent()) {
                session.logUnityCustomEvent(key);
            }
        }

        @Override
        public void onGenerateCustomEvent(Map<String, String> map) {
            if (canLogEvent()) {
                session.logEvent(map);
            }
        }

        @Override
        public void onGenerateButtonClickEvent(String buttonId) {
            if (canLogEvent()) {
                String eventKey = Session.Event.BUTTON_CLICK.getName() + "." +
                        buttonId;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppShopButtonClickEvent() {
            if (canLogEvent()) {
                // There are no arguments, so the key is just the event name.
                session.logDeprecatedEvent(Session.Event.INAPP_SHOP_BUTTON_CLICK.getName());
            }
        }

        @Override
        public void onGenerateInAppItemButtonClickEvent(String itemCode, String buttonId) {
            if (canLogEvent()) {
                String eventKey = Session.Event.INAPP_ITEM_BUTTON_CLICK.getName() + "." + itemCode +
                        "." + buttonId;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppPurchaseCompletedEvent(String itemCode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.INAPP_PURCHASE_COMPLETED.getName() + "." + itemCode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppPurchaseCanceledEvent(String itemCode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.INAPP_PURCHASE_CANCELLED.getName() + "." + itemCode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppPurchaseFailedEvent(String itemCode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.INAPP_PURCHASE_FAILED.getName() + "." + itemCode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppPurchaseRefundedEvent(String itemCode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.INAPP_PURCHASE_REFUNDED.getName() + "." + itemCode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateInAppPurchaseRestoredEvent(boolean restored) {
            if (canLogEvent()) {
                // The boolean is appended as its text, giving a key that ends in .true or .false.
                String eventKey = Session.Event.INAPP_PURCHASE_RESTORED.getName() + "." + restored;
                session.logDeprecatedEvent(eventKey);
            }
        }

        //game events
        @Override
        public void onGenerateStartLevelEvent(String levelId, String eventId) {
            if (canLogEvent()) {
                String eventKey = Session.Event.LEVEL_START.getName() + "." + levelId +
                        "." + eventId;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateGameOverEvent(String gameMode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.GAME_OVER.getName() + "." + gameMode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateLevelLoseEvent(String levelId, String gameMode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.LEVEL_LOSE.getName() + "." + levelId +
                        "." + gameMode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateWinLevelEvent(String levelId, String gameMode) {
            if (canLogEvent()) {
                String eventKey = Session.Event.LEVEL_WIN.getName() + "." + levelId +
                        "." + gameMode;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateLootConsumeEvent(String level, String itemId, int volume) {
            if (canLogEvent()) {
                // Volume sits between level and itemId here, whereas LOOT_APPEND puts itemId
                // first. For example, level 2, item gem and volume 5 give a key ending in
                // .2.5.gem.
                String eventKey = Session.Event.LOOT_CONSUME.getName() + "." + level +
                        "." + volume + "." + itemId;
                session.logDeprecatedEvent(eventKey);
            }
        }

        @Override
        public void onGenerateLootAppendEvent(String itemId, int volume) {
            if (canLogEvent()) {
                String eventKey = Session.Event.LOOT_APPEND.getName() + "." + itemId +
                        "." + volume;
                session.logDeprecatedEvent(eventKey);
            }
        }

        //analy-all events
        @Override
        public void onGenerateLogEvent(String eventId) {
            if (canLogEvent()) {
                // These callbacks pass the event ID and map straight to the session's regular and
                // timed event methods, with no dotted key.
                session.logEvent(eventId);
            }
        }

        @Override
        public void onGenerateLogEvent(String eventId, Map<String, String> eventKeyValue) {
            if (canLogEvent()) {
                session.logEvent(eventId, eventKeyValue);
            }
        }

        @Override
        public void onGenerateLogTimedEvent(String eventId) {
            if (canLogEvent()) {
                session.logTimedEvent(eventId);
            }
        }

        @Override
        public void onGenerateLogTimedEvent(String eventId, Map<String, String> eventKeyValue) {
            if (canLogEvent()) {
                session.logTimedEvent(eventId, eventKeyValue);
            }
        }

        @Override
        public void onGenerateEndTimedEvent(String eventId) {
            if (canLogEvent()) {
                session.endTimedEvent(eventId);
            }
        }

        @Override
        public void onGenerateAppInstallEvent() {

        }

        @Override
        public void onGenerateAppInfoEvent(String packageData) {

        }

        @Override
        public void onGenerateAppStartEvent(String versionData) {

        }

        @Override
        public void onGenerateGeoInfoEvent(String geoData) {

        }

        @Override
        public void onGenerateDeviceInfoEvent(String deviceData) {

        }
    };

    private static boolean canLogEvent() {
        // A session exists only after the first onActivityStart, so events raised before that are
        // dropped with a warning.
        boolean result = isValidAppId(appId) && session != null;
        if (!result) {
            Log.w(TAG, "call WelteLio.onActivityStart(Activity) first");
        }
        return result;
    }

    /**
     * False until enableBackgroundSession is called. It is read when the last activity stops and
     * in pauseBackgroundSession.
     */
    private static boolean enableBackgroundSession;
    /**
     * True from the first activity start until the last activity stops; onSessionStart reads it to
     * choose between a foreground and a background session.
     */
    private static boolean isAppInForeground;

    public static void disableBackgroundSession() {
        enableBackgroundSession = false;
        Log.i(TAG, "deny manual session end tracking");
    }

    /**
     * Call this method to start tracking when application session ends in background.
     * If this method was called, a new background session is started after the last
     * activity is stopped in "onActivityStop(Activity)".
     * Call WelteLio.pauseBackgroundSession() method to end the background session.
     */
    public static void enableBackgroundSession() {
        enableBackgroundSession = true;
        Log.i(TAG, "allow manual session end tracking");
    }

    /**
     * Returns build_params[0].innerID from the JSON in the am_builds.txt asset. It returns null
     * when the asset is missing, unreadable or lacks that path, and that null makes init(Context,
     * String) throw.
     */
    private static String getAppId(Context context) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        BufferedReader bs = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = assetManager.open("am_builds.txt");
            bs = new BufferedReader(new InputStreamReader(is));
            String data = "";
            // Lines are appended without separators, which still parses when the file's line
            // breaks fall between JSON tokens.
            while ((data = bs.readLine()) != null) {
                sb.append(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error when read am_builds.txt", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (bs != null) {
                try {
                    bs.close();
                } catch (Exception e) {
                }
            }
        }
        JSONObject json;
        String result = null;
        try {
            // An empty builder, left by a failed read, fails to parse here and also yields null.
            json = new JSONObject(sb.toString());
            result = json.getJSONArray("build_params").getJSONObject(0).getString("innerID");
        } catch (JSONException e) {
            Log.e(TAG, "Error when read innerId", e);
        }

        return result;
    }

    public static void init(Context context) {
        if (context == null) {
            throw new RuntimeException("WelteLio Context is null!");
        }
        String appId = getAppId(context);
        init(context, appId);
    }

    /**
     * Context and appId are stored on every call. The storage, crash handler and listener
     * registration happen only on the first call with a valid ID, because they are guarded by
     * eventsStorage being null. An empty or null appId throws after both fields are already set.
     */
    public static void init(Context context, String appId) {
        if (context == null) {
            throw new RuntimeException("WelteLio Context is null!");
        }
        WelteLio.context = context;
        WelteLio.appId = appId;
        if (isValidAppId(appId)) {
            if (eventsStorage == null) {
                eventsStorage = new EventsStorage(context.getApplicationContext());
                // Captured before the replacement so that the new handler can hand every crash on
                // to it.
                final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                // Logs the crash on the current session, if one exists, then hands the exception to
                // the previous default handler so its behaviour is kept.
                Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        if (session != null) {
                            session.logAppCrashEvent(thread, ex);
                        }
                        defaultHandler.uncaughtException(thread, ex);
                    }
                };
                Thread.setDefaultUncaughtExceptionHandler(handler);
               EventGenerator.addAnalyticsListener(eventsListener);
            }
        } else {
            throw new RuntimeException("Invalid WelteLio App ID!");
        }
    }

    private static boolean isValidAppId(String appId) {
        return !Utils.isStringEmptyOrNull(appId);
    }

    /**
     * Call from each activity's onStart. Starting an already tracked activity changes nothing;
     * only the step from zero to one tracked activity opens a session.
     */
    public static void onActivityStart(Activity activity) {
        if (!isValidAppId(appId)) {
            Log.w(TAG, "call WelteLio.init(Context, String) first");
        } else {
            context = activity;

            if (!activityList.contains(activity)) {
                activityList.add(activity);
                if (activityList.size() == 1) {
                    // Set before onSessionStart, because that method reads it to start the
                    // periodic timer and send old sessions. The open event is logged afterwards,
                    // once session refers to the new Session.
                    isAppInForeground = true;
                    onSessionStart(activity);
                    session.logAppOpenEvent();
                }
            }
        }
    }

    /**
     * Call this method in your main activity onStop() method
     * Note that this method MUST be called is activity session end,
     * in other case session will not be stopped
     */
    public static void onActivityStop(Activity activity) {
        if (!isValidAppId(appId)) {
            Log.w(TAG, "call WelteLio.init first");
        } else {
            context = activity;

            // An activity never added by onActivityStart is ignored, so an unmatched stop cannot
            // end a session.
            if (activityList.contains(activity)) {
                activityList.remove(activity);
                if (activityList.size() == 0) {
                    // Cleared before the background session starts, so onSessionStart creates that
                    // session without a timer or old-session sending.
                    isAppInForeground = false;
                    onSessionEnd(FOREGROUND_SESSION);
                    if (enableBackgroundSession) {
                        onSessionStart(activity);
                    }
                }
            }
        }
    }

    /**
     * Reads session without a null check. Both callers guarantee it is set: onActivityStop runs
     * this only after a start created a session, and pauseBackgroundSession only when session
     * differs from endedSession, which is impossible while both are null.
     */
    private static void onSessionEnd(int type) {
        if (sessionEndTimer != null) {
            sessionEndTimer.cancel();
        }
        session.logSessionEndEvent(type);
        session.sessionEnd();
        // With background tracking on, the foreground session recorded here differs from the
        // background session started next. One pause therefore ends that background session, and a
        // second pause finds the two equal and does nothing.
        endedSession = session;
    }

    /**
     * Replaces the current session. Only a foreground start, with isAppInForeground true, gets the
     * periodic end-event timer and an OldSessionsSender for the new session ID.
     */
    private static void onSessionStart(Context activity) {
        if (sessionEndTimer != null) {
            sessionEndTimer.cancel();
        }
        session = new Session(activity, appId);
        if (isAppInForeground) {
            sessionEndTimer = new Timer();
            // Delay 0 and period 5000 ms mean the first end event is logged at once, then every 5
            // seconds. run reads the static session field each time it fires.
            sessionEndTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    session.logSessionEndEvent(FOREGROUND_SESSION);
                }
            }, 0, SESSION_END_TRACK_PERIOD);
            new OldSessionsSender(activity, session.getSid()).send();
        }
    }

    /**
     * Force background session end generation
     * Call this method to stop app session tracking in background
     */
    public static void pauseBackgroundSession() {
        // Ends a session only when background tracking is enabled, no activity is started and the
        // session is not ended yet; otherwise it just logs or does nothing.
        if (!isValidAppId(appId)) {
            Log.w(TAG, "call WelteLio.init first");
        } else {
            if (!enableBackgroundSession) {
                Log.i(TAG, "manual session end tracking disabled. Call WelteLio.enableBackgroundSession() first");
            } else {
            	// The reference comparison detects whether the current session was already ended
            	// by onSessionEnd.
            	if (!isAppInForeground && session != endedSession) {
                    onSessionEnd(BACKGROUND_SESSION);
                }
            }
        }
    }

    /**
     * Public logging API. Each method first notifies the optional EventListener, which hears the
     * event even when canLogEvent fails, then forwards the event to the current session. The
     * synchronized static methods share the Event class lock, so calls from different threads run
     * one at a time.
     */
    public static class Event {
        private static EventListener eventListener;

        /**
         * Register your event when logging of timed event have to stopped
         * Note that this method must be called after method WelteLio.Event.logTimedEvent
         *
         * @param eventId id of event to be stopped
         */
        public static synchronized void endTimedEvent(String eventId) {
            if (eventListener != null) {
                eventListener.onEndTimedEvent(eventId);
            }
            if (canLogEvent()) {
                session.endTimedEvent(eventId);
            }
        }

        /**
         * Use this method for event logging, where event has unique name
         *
         * @param eventId Event name
         */
        public static synchronized void logEvent(String eventId) {
            if (eventListener != null) {
                eventListener.onLogEvent(eventId);
            }
            if (canLogEvent()) {
                session.logEvent(eventId);
            }
        }

        /**
         * Use this method for event logging, where you can have event name
         * and event parameters as map of strings
         *
         * @param eventId       Event name
         * @param dataForEvents Map of event parameters
         */
        public static synchronized void logEvent(String eventId, Map<String, String> dataForEvents) {
            if (eventListener != null) {
                eventListener.onLogEvent(eventId, dataForEvents);
            }
            if (canLogEvent()) {
                session.logEvent(eventId, dataForEvents);
            }
        }

        /**
         * Starts logging of the timed event
         * Use this method if you want event duration tracking.
         * Method to stop logging is WelteLio.Event.endTimedEvent
         *
         * @param eventId event name
         */
        public static synchronized void logTimedEvent(String eventId) {
            if (eventListener != null) {
                eventListener.logTimedEvent(eventId);
            }
            if (canLogEvent()) {
                session.logTimedEvent(eventId);
            }
        }

        /**
         * Starts logging of the timed event
         * Use this method if you want event duration tracking.
         * Method to stop logging is WelteLio.Event.endTimedEvent
         *
         * @param eventId       event name
         * @param dataForEvents Map of event parameters
         */
        public static synchronized void logTimedEvent(String eventId, Map<String, String> dataForEvents) {
            if (eventListener != null) {
                eventListener.logTimedEvent(eventId, dataForEvents);
            }
            if (canLogEvent()) {
                session.logTimedEvent(eventId, dataForEvents);
            }
        }

        /**
         * Use this method to register listener of your events
         *
         * @param eventListener listener notified of every logged event
         */
        public static void setEventListener(EventListener eventListener) {
            // Passing null stops the notifications, while events still reach the session.
            Event.eventListener = eventListener;
        }
    }
}
