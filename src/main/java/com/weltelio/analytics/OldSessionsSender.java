/*
 * Walks every stored session id, skips the current session, which Session.sessionEnd sends itself,
 * and posts each other session's events through Session.send when Utils.isValidEvents accepts
 * their JSON texts.
 */
package com.weltelio.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sends the stored events of earlier sessions, i.e. every session but the current one, that
 * Utils.isValidEvents accepts; each is removed once the server accepts it. Others stay stored.
 */
class OldSessionsSender {
    private final Context context;
    private final String currentSid;

    OldSessionsSender(Context context, String currentSid) {
        this.context = context;
        this.currentSid = currentSid;
    }

    void send() {
        // The device id is read once here and sent as the uid of every old session.
        String uid = DeviceInfo.getInstance(context).getDeviceId();
        for (String sid : WelteLio.eventsStorage.getSids()) {
            if (sid.equals(currentSid)) {
                continue;
            }
            Map<Long, String> events = WelteLio.eventsStorage.getEvents(sid);
            if (Utils.isValidEvents(new ArrayList<>(events.values()))) {
                Session.send(sid, uid, events);
            }
        }
    }
}
