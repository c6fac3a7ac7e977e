package com.weltelio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class WelteLioEventTest {

    @Test
    public void logEventCallsTheSetListenerAndInterstitialShownLogsVideoShow() throws Exception {
        TestApp.start();
        List<String> heard = new CopyOnWriteArrayList<>();
        WelteLio.Event.setEventListener(new EventListener() {
            public void logTimedEvent(String eventName) {
            }

            public void logTimedEvent(String eventName, Map<String, String> customData) {
            }

            public void onEndTimedEvent(String eventName) {
            }

            public void onLogEvent(String name) {
                heard.add(name);
            }

            public void onLogEvent(String name, Map<String, String> parameter) {
                heard.add(name + parameter);
            }
        });

        WelteLio.Event.logEvent("tutorial_done");
        assertEquals(List.of("tutorial_done"), heard);

        Rx.publish(Wrapper.events, Rx.INTERSTITIAL_SHOWN, "Vungle", Rx.TYPE, "video");

        assertTrue(TestApp.await(() -> heard.contains("video_show{sdk=Vungle}"), 5000));
        String sid = Stored.sidWith("video_show");
        int at = Stored.namesOf(sid).indexOf("video_show");
        String stored = WelteLio.eventsStorage.getEvents(sid).values().toArray(new String[0])[at];
        assertEquals("Vungle", new JSONObject(stored).getJSONObject("params").getString("sdk"));
    }
}
