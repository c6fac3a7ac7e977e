package com.weltelio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.ssd.analytics.EventGenerator;
import com.weltelio.statserver.StatServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WelteLioSessionTest.FlurrySpy.class, instrumentedPackages = "com.flurry.android")
public class WelteLioSessionTest {
    private StatServer server;

    /** Notes each FlurryAgent.logEvent(String) and its status from the real agent it calls. */
    @Implements(FlurryAgent.class)
    public static class FlurrySpy {
        static final List<String> logged = new CopyOnWriteArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String eventId) {
            FlurryEventRecordStatus status = reflector(Agent.class).logEvent(eventId);
            logged.add(eventId + " " + status);
            return status;
        }

        @ForType(FlurryAgent.class)
        interface Agent {
            @Static
            @Direct
            FlurryEventRecordStatus logEvent(String eventId);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gameEventReachesFlurryAndWelteLioAndStopSendsTheSession() throws Exception {
        server = new StatServer(0);
        Stored.proxyTo(server.port());
        ActivityController<UnityPlayerActivity> app = TestApp.start();

        EventGenerator.generateStartLevelEvent("3", "gold");

        assertTrue(FlurrySpy.logged.contains("level_start.3.gold kFlurryEventRecorded"));
        String sid = Stored.sidWith("level_start.3.gold");
        assertNotNull(sid);

        app.pause().stop();

        assertTrue(TestApp.await(() -> !server.received().isEmpty(), 10000));
        StatServer.Received sent = server.received().get(0);
        assertEquals(sid, sent.sid);
        assertTrue(Stored.names(sent.events).containsAll(
                List.of("app_info", "app_open", "level_start.3.gold", "session_end")));
        assertTrue(TestApp.await(() -> WelteLio.eventsStorage.getEvents(sid).isEmpty(), 5000));
    }
}
