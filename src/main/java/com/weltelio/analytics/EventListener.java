/*
 * Five callbacks mirroring named and timed event logging; each kind optionally carries a string
 * map.
 */
package com.weltelio.analytics;

import java.util.Map;

/**
 * Told of every call to the public WelteLio.Event methods, set with
 * WelteLio.Event.setEventListener.
 */
public interface EventListener {

    void logTimedEvent(String eventName);

    void logTimedEvent(String eventName, Map<String, String> customData);

    void onEndTimedEvent(String eventName);

    void onLogEvent(String name);

    void onLogEvent(String name, Map<String, String> parameter);
}
