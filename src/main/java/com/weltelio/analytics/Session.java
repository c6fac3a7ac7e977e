/*
 * Records analytics events for one run as JSON texts in WelteLio.eventsStorage under a random sid,
 * then posts them in one batch. Every log method builds an object with "event" and "time" through
 * newEvent, may add "params" through withParams, and hands it to store, which files it under the
 * sid and the event name. session_end goes through replaceEvent instead. Timed events wait in two
 * in-memory maps until endTimedEvent stores them with a duration. sessionEnd and OldSessionsSender
 * both end in the static send, which shares one lazily started Volley queue and deletes the sent
 * rows only after a successful response.
 */
package com.weltelio.analytics;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics session: its own sid, the device's uid, and its events, each stored at once in
 * WelteLio.eventsStorage as a JSON object with "event", "time" (ms) and its data.
 */
class Session {
    static final String TAG = WelteLio.TAG + "-s";

    /**
     * Names of the events a session stores; the game-event names match WeltelioAdapter's
     * constants.
     */
    enum Event {
        APP_INFO("app_info"),
        DEVICE_INFO("device_info"),
        GEO_INFO("geo_info"),
        APP_INSTALL("app_install"),
        APP_OPEN("app_open"),
        APP_CRASH("app_crash"),
        SESSION_END("session_end"),
        CUSTOM("custom"),
        SCENE_START("scene_start"),
        BUTTON_CLICK("button_click"),
        INAPP_SHOP_BUTTON_CLICK("inapp_shop_button_click"),
        INAPP_ITEM_BUTTON_CLICK("inapp_item_button_click"),
        INAPP_PURCHASE_COMPLETED("inapp_purchase_completed"),
        INAPP_PURCHASE_CANCELLED("inapp_purchase_cancelled"),
        INAPP_PURCHASE_FAILED("inapp_purchase_failed"),
        INAPP_PURCHASE_REFUNDED("inapp_purchase_refunded"),
        INAPP_PURCHASE_RESTORED("inapp_purchase_restored"),
        LEVEL_START("level_start"),
        LEVEL_WIN("level_win"),
        LEVEL_LOSE("level_lose"),
        GAME_OVER("game_over"),
        LOOT_APPEND("loot_append"),
        LOOT_CONSUME("loot_consume");

        private final String name;

        Event(String name) {
            this.name = name;
        }

        /**
         * This is the text written as the "event" value; Enum.name() is final and would give the
         * constant, e.g. APP_OPEN rather than "app_open".
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Key of the custom-event JSON whose value becomes the event name.
     */
    private static final String CUSTOM_EVENT_NAME_KEY = "custom_event_name";

    /**
     * Created on the first send and shared by all sessions. Built from HurlStack directly:
     * Volley.newRequestQueue also links the legacy Apache HTTP stack, absent on newer Android.
     */
    private static RequestQueue requestQueue;

    private final Context context;
    private final String appId;
    private final String sid;
    private final String uid;
    /**
     * Taken in the constructor, so the session_end duration counts from when this object was
     * built, not from logAppOpenEvent.
     */
    private final long startTime;
    /**
     * Started timed events by id: start time and parameters (null without parameters).
     */
    private final Map<String, Long> timedEventStarts = new HashMap<>();
    /**
     * Both maps are written and cleared together by the synchronized methods below; neither is a
     * synchronized collection.
     */
    private final Map<String, Map<String, String>> timedEventData = new HashMap<>();

    Session(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        // A fresh random id for each Session, so every construction starts a new group of rows;
        // OldSessionsSender tells sessions apart by it.
        this.sid = UUID.randomUUID().toString();
        this.uid = DeviceInfo.getInstance(context).getDeviceId();
        this.startTime = DeviceInfo.getSystemTimeInMilliSeconds();
    }

    String getSid() {
        return sid;
    }

    /**
     * Stores app_info, device_info, geo_info, app_install on the first launch only, then app_open.
     */
    synchronized void logAppOpenEvent() {
        AppInfo appInfo = AppInfo.getInstance(context);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        try {
            // All four events share one JSONException catch, so a failure while building any of
            // them skips that event and every later one, app_open included.
            store(newEvent(Event.APP_INFO.getName())
                    .put("app_id", appId)
                    .put("app_name", Utils.getSafeString(appInfo.getAppName()))
                    .put("package_name", Utils.getSafeString(appInfo.getPackageName()))
                    .put("version_name", Utils.getSafeString(appInfo.getVersionName())));
            store(newEvent(Event.DEVICE_INFO.getName())
                    .put("device_id", Utils.getSafeString(deviceInfo.getDeviceId()))
                    .put("model", Utils.getSafeString(deviceInfo.getModel()))
                    .put("manufacture", Utils.getSafeString(deviceInfo.getManufacture()))
                    .put("os", deviceInfo.getOS())
                    .put("os_version", Utils.getSafeString(deviceInfo.getOSVersion()))
                    .put("type", deviceInfo.getType())
                    .put("user_agent", Utils.getSafeString(deviceInfo.getUserAgent()))
                    .put("connection_type", deviceInfo.getConnectionType())
                    .put("orientation", deviceInfo.getOrientation()));
            store(newEvent(Event.GEO_INFO.getName())
                    .put("locale", Utils.getSafeString(deviceInfo.getLocale()))
                    .put("timezone_id", Utils.getSafeString(deviceInfo.getTimezoneId()))
                    .put("timezone_offset", Utils.getSafeString(deviceInfo.getTimezoneOffset()))
                    .put("carrier", Utils.getSafeString(deviceInfo.getCarrierName())));
            // firstLaunch is reached only after app_install was stored; if building it throws, the
            // flag stays unset and the next launch tries again.
            if (Utils.isFirstLaunch(context)) {
                store(newEvent(Event.APP_INSTALL.getName()));
                Utils.firstLaunch(context);
            }
            store(newEvent(Event.APP_OPEN.getName()));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Keeps the session's single session_end event up to date with the time since the session
     * began; type 0 is a foreground session, 1 a background one.
     */
    synchronized void logSessionEndEvent(int type) {
        try {
            // The duration is measured at each call, e.g. a call 90,000 ms after construction
            // writes 90000; any type other than 0 is stored as background.
            JSONObject event = newEvent(Event.SESSION_END.getName())
                    .put("duration", DeviceInfo.getSystemTimeInMilliSeconds() - startTime)
                    .put("session_type", type == 0 ? "foreground" : "background");
            // Written through replaceEvent rather than store, so later calls update the session's
            // one session_end row.
            WelteLio.eventsStorage.replaceEvent(sid, Event.SESSION_END.getName(), event.toString());
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    synchronized void logAppCrashEvent(Thread thread, Throwable ex) {
        try {
            // The crash is only stored here; it waits in storage until sessionEnd or a later
            // OldSessionsSender run posts it.
            store(newEvent(Event.APP_CRASH.getName())
                    .put("thread", thread.getName())
                    .put("exception", Log.getStackTraceString(ex)));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * An event whose name carries its values, e.g. "level_start.3.gold".
     */
    synchronized void logDeprecatedEvent(String eventKey) {
        // The whole dotted key becomes the "event" value; it is not split and gets no params.
        logEvent(eventKey);
    }

    synchronized void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    /**
     * A custom event whose parameters come as a map.
     */
    synchronized void logEvent(Map<String, String> data) {
        logEvent(Event.CUSTOM.getName(), data);
    }

    synchronized void logEvent(String eventId, Map<String, String> data) {
        try {
            // withParams adds "params" only for a non-null map, so logEvent(id) stores just
            // "event" and "time", while an empty map still adds "params":{}.
            store(withParams(newEvent(eventId), data));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The game's custom event as JSON text: its "custom_event_name" value names the event (else
     * "custom") and the other keys are its parameters. Text that is not JSON is kept as "data".
     */
    synchronized void logUnityCustomEvent(String json) {
        try {
            JSONObject params;
            try {
                // This inner catch handles only text that does not parse; failures while building
                // the stored object fall to the outer catch and are only logged.
                params = new JSONObject(json);
            } catch (JSONException e) {
                store(newEvent(Event.CUSTOM.getName()).put("data", json));
                return;
            }
            // The key is removed next so the name is not repeated inside "params", e.g.
            // {"custom_event_name":"boss","hp":3} stores event "boss" with params {"hp":3}.
            String name = params.optString(CUSTOM_EVENT_NAME_KEY, Event.CUSTOM.getName());
            params.remove(CUSTOM_EVENT_NAME_KEY);
            store(newEvent(name).put("params", params));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    synchronized void logTimedEvent(String eventId) {
        logTimedEvent(eventId, null);
    }

    /**
     * Starts timing; the event is stored by endTimedEvent with its "duration" in ms. Starting it
     * again restarts the time.
     */
    synchronized void logTimedEvent(String eventId, Map<String, String> data) {
        // put overwrites, so a second start before endTimedEvent discards the first start time and
        // its parameters.
        timedEventStarts.put(eventId, DeviceInfo.getSystemTimeInMilliSeconds());
        timedEventData.put(eventId, data);
    }

    /**
     * An id that was not started is ignored.
     */
    synchronized void endTimedEvent(String eventId) {
        // Both maps are cleared before the null check, so the id is gone from both whatever path
        // follows.
        Long start = timedEventStarts.remove(eventId);
        Map<String, String> data = timedEventData.remove(eventId);
        if (start == null) {
            Log.w(TAG, "timed event not started: " + eventId);
            return;
        }
        try {
            // Started at 10,000 and ended at 12,500 stores a duration of 2500; "time" on the
            // stored object is the end moment, not the start.
            store(withParams(newEvent(eventId), data)
                    .put("duration", DeviceInfo.getSystemTimeInMilliSeconds() - start));
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Sends the events stored so far for this session; they are removed once the server accepts
     * them.
     */
    void sessionEnd() {
        // Not synchronized and reads the rows stored at this moment; events stored after this read
        // are not in the request and stay in storage.
        send(sid, uid, WelteLio.eventsStorage.getEvents(sid));
    }

    /**
     * Posts the events (row id to JSON) of one session to WelteLio.URL in one request and removes
     * those rows on success. A failure only logs; the rows stay for a later OldSessionsSender.
     */
    static synchronized void send(String sid, String uid, final Map<Long, String> events) {
        // An empty map sends nothing and does not create the queue.
        if (events.isEmpty()) {
            return;
        }
        // Created under the static lock, so concurrent sends share one queue; start() launches its
        // dispatcher threads once.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        SessionStringRequest request = new SessionStringRequest(Request.Method.POST, WelteLio.URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Removes only the row ids captured in this map, so rows added to the
                        // session after the request was built survive.
                        WelteLio.eventsStorage.removeEvents(events.keySet());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w(TAG, "session not sent", error);
                    }
                });
        // The body is built from the stored JSON texts as they are, in the map's value order, and
        // wrapped by Utils.wrapSquareBrackets.
        request.setBody(Utils.wrapSquareBrackets(Utils.createStringFromArray(new ArrayList<>(events.values()))));
        // sid and uid are handed to the request apart from the body.
        request.setSid(sid);
        request.setUid(uid);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * "time" is the moment the object is built, in milliseconds from DeviceInfo.
     */
    private JSONObject newEvent(String name) throws JSONException {
        return new JSONObject()
                .put("event", name)
                .put("time", DeviceInfo.getSystemTimeInMilliSeconds());
    }

    /**
     * new JSONObject(Map) turns each entry into a field; a null map leaves the event unchanged.
     */
    private static JSONObject withParams(JSONObject event, Map<String, String> data) throws JSONException {
        if (data != null) {
            event.put("params", new JSONObject(data));
        }
        return event;
    }

    private void store(JSONObject event) throws JSONException {
        // If the name was null, put removed the "event" key and getString throws JSONException,
        // which every caller logs.
        WelteLio.eventsStorage.addEvent(sid, event.getString("event"), event.toString());
    }
}
