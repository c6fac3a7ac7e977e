package com.weltelio.analytics;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class WelteLioSilentServerTest {

    /** A stat server that takes the connection and never answers fails the send in time. */
    @Test
    public void silentServerFailsTheSend() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Stored.proxyTo(silent.getLocalPort());
            TestApp.start().pause().stop();

            assertTrue(TestApp.await(() -> ShadowLog.getLogsForTag(Session.TAG).stream()
                    .anyMatch(log -> log.msg.equals("session not sent")), 10_000));
        }
    }
}
