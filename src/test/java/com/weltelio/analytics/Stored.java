/*
 * Shared by the analytics tests, these helpers read WelteLio.eventsStorage and the bodies the
 * StatServer received. Every stored or sent event is a JSON object with an event field, so both
 * names overloads map events to those names in order. namesOf and sidWith build on them to find
 * sessions by what they contain. proxyTo sets JVM-wide proxy properties, so it affects every later
 * HTTP connection in the process.
 */
package com.weltelio.analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads WelteLio's stored events and the stat stand-in's bodies for the tests. */
final class Stored {
    private Stored() {
    }

    /**
     * Throws JSONException if any event lacks an event string.
     */
    static List<String> names(Collection<String> events) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String event : events) {
            names.add(new JSONObject(event).getString("event"));
        }
        return names;
    }

    /** Event names of a body sent to the stat server (a JSON array). */
    static List<String> names(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).getString("event"));
        }
        return names;
    }

    static List<String> namesOf(String sid) throws JSONException {
        return names(WelteLio.eventsStorage.getEvents(sid).values());
    }

    /** The stored session holding an event of this name, or null. */
    static String sidWith(String eventName) throws JSONException {
        // Returns the first match in getSids order, so if two sessions hold the name, that order
        // decides which one comes back.
        for (String sid : WelteLio.eventsStorage.getSids()) {
            if (namesOf(sid).contains(eventName)) {
                return sid;
            }
        }
        return null;
    }

    static void proxyTo(int port) {
        // The host is loopback, so each test points traffic at a port on its own machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
