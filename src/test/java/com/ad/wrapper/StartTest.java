/*
 * Starts the app and checks, module by module, that each onCreate ran. The wrapper, Vungle and
 * Mobfox requests appear as events, and FlurryAgent starts recording. The cross-promo interface
 * and the hard promo listener are set. The WelteLio listener receives a mapped event, and the
 * inner in-app call reaches its listener. seen scans TestApp's event log for a matching id and
 * sender pair.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.ssd.events.Event;
import com.ssd.events.InnerInappListener;
import com.weltelio.analytics.EventListener;
import com.weltelio.analytics.WelteLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static boolean seen(String id, String sender) {
        return TestApp.events().stream().anyMatch(e -> id.equals(e.get("id")) && sender.equals(e.get("sender")));
    }

    /** The launcher starts, and each of the seven modules shows the effect of its onCreate. */
    @Test
    public void appStartsAndEachModuleReceivesOnCreate() {
        // Before start the analytics agent is not set up, so logEvent must report something other
        // than recorded; the same call after start shows that onCreate set it up.
        assertNotEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("probe"));
        TestApp.start();

        assertTrue(TestApp.await(() -> seen("activity_on_create", "SSDLOG-Wrapper")
                && seen("request_interstitial", "Vungle") && seen("request_interstitial", "Mobfox"), 5_000));
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("probe"));
        // The wrapper's CacheCrossPromo field must hold the crosspromo package's Api
        // implementation.
        assertTrue(CacheCrossPromo.cacheCrossPromoInterface instanceof com.ad.crosspromo.CacheCrossPromo.Api);
        assertTrue(HardPromo.hasListener());

        List<String> logged = new ArrayList<>();
        WelteLio.Event.setEventListener(new EventListener() {
            public void logTimedEvent(String name) { }
            public void logTimedEvent(String name, Map<String, String> data) { }
            public void onEndTimedEvent(String name) { }
            public void onLogEvent(String name) { }
            public void onLogEvent(String name, Map<String, String> data) {
                logged.add(name);
            }
        });
        // Publishing REWARDED_SHOWN straight onto Wrapper.events with sender Probe must be turned
        // into the rewarded_video_show analytics name.
        Rx.publish(Wrapper.events, Rx.REWARDED_SHOWN, "Probe");
        assertTrue(TestApp.await(() -> logged.contains("rewarded_video_show"), 5_000));

        List<String> heard = new ArrayList<>();
        Event.setInnerInAppListener(new InnerInappListener() {
            public void onInnerInAppSucces() { }
            public void onInnerInAppClosed() { }
            public void onInnerInAppShow() {
                heard.add("show");
            }
        });
        Event.showInnerInApp();
        // The show callback has to arrive during showInnerInApp itself, since the list is checked
        // right after it.
        assertEquals(List.of("show"), heard);
    }
}
