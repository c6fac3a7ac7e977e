/*
 * Sets the application's label to literal text in Robolectric's package info, points HTTP at a
 * local StatServer and starts the game with a background session enabled. Stopping the game and
 * then pausing the background session should produce two sent bodies, and a second pause must not
 * add a third. The test then scans every received body for the app_info event and reads its
 * app_name.
 */
package com.weltelio.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.weltelio.statserver.StatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class WelteLioBackgroundTest {

    /**
     * The app's label is literal text; the background session that follows the last stop is
     * ended and sent once however often the game pauses it.
     */
    @Test
    public void literalLabelIsSentAndBackgroundSessionEndsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // labelRes 0 leaves no label resource, so the label has to come from nonLocalizedLabel.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Metro Game";
        StatServer server = new StatServer(0);
        Stored.proxyTo(server.port());
        ActivityController<UnityPlayerActivity> game = TestApp.start();
        WelteLio.enableBackgroundSession();

        game.pause().stop();
        WelteLio.pauseBackgroundSession();
        // Two bodies must arrive after the stop and the first pause.
        assertTrue(TestApp.await(() -> server.received().size() == 2, 10_000));
        WelteLio.pauseBackgroundSession();
        // This gives a duplicate send time to arrive, so an unchanged count means none was made.
        TestApp.pump(1_000);

        assertEquals(2, server.received().size());
        JSONObject appInfo = null;
        for (StatServer.Received sent : server.received()) {
            JSONArray events = new JSONArray(sent.events);
            for (int i = 0; i < events.length(); i++) {
                // The last app_info found is the one kept; if none is found, appInfo stays null
                // and the read below throws.
                if (events.getJSONObject(i).getString("event").equals("app_info")) {
                    appInfo = events.getJSONObject(i);
                }
            }
        }
        assertEquals("Metro Game", appInfo.getString("app_name"));
        server.stop();
    }
}
