/*
 * Checks that a session left unsent is delivered on the next start, and only if it is valid. HTTP
 * goes through a proxy port: first one where nothing listens, so the first launch's session stays
 * in WelteLio.eventsStorage, and then a local StatServer. An incomplete session is stored by hand
 * between the two launches. After the restart the server must have received only the first
 * session, with session_end and app_install once each, while the incomplete session stays stored.
 * tearDown stops the server even when an assertion fails.
 */
package com.weltelio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.weltelio.statserver.StatServer;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class OldSessionsSenderTest {
    private StatServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void nextStartSendsTheEarlierUnsentSessionOnlyWhenValid() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // no listener, so every request sent there fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Stored.proxyTo(closed.getLocalPort());
        }
        ActivityController<UnityPlayerActivity> app = TestApp.start();
        // The session holding app_open belongs to this launch, and its sid is taken before any
        // send could remove it.
        String first = Stored.sidWith("app_open");
        TestApp.pump(500);
        app.pause().stop();
        // Nothing listens at the proxy port, so the first session stays stored.
        TestApp.pump(1000);
        assertFalse(WelteLio.eventsStorage.getEvents(first).isEmpty());
        // An earlier session without app_info, device_info and geo_info fails isValidEvents.
        WelteLio.eventsStorage.addEvent("incomplete", "session_end", "{\"event\":\"session_end\"}");

        server = new StatServer(0);
        Stored.proxyTo(server.port());
        // restart runs the start path again on the same activity, and that triggers the send of
        // old sessions.
        app.restart().resume();

        // The stored session empties once the server has accepted it.
        assertTrue(TestApp.await(() -> WelteLio.eventsStorage.getEvents(first).isEmpty(), 10000));
        TestApp.pump(500);
        List<StatServer.Received> sent = server.received();
        assertEquals(1, sent.size());
        assertEquals(first, sent.get(0).sid);
        List<String> names = Stored.names(sent.get(0).events);
        // session_end was written at the start and again at the stop, yet is kept single.
        assertEquals(1, Collections.frequency(names, "session_end"));
        assertEquals(1, Collections.frequency(names, "app_install"));
        // The invalid session is neither sent nor removed, so its single event is still there.
        assertEquals(1, Stored.namesOf("incomplete").size());

        // The second launch's session opens without app_install.
        List<String> second = Stored.namesOf(Stored.sidWith("app_open"));
        assertTrue(second.contains("app_info"));
        assertFalse(second.contains("app_install"));
    }
}
