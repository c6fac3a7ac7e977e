/*
 * Lets both the video and the static interstitial load, triggers a show with Event.onNewScene,
 * then asks again with Event.onPauseScene inside the delay. count and loaded scan TestApp's event
 * log by id and by type. The second request is still published as show_interstitial, so that count
 * reaches 2. interstitial_shown stays at 1, which is how a refusal shows up.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ssd.events.Event;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class InterstitialJobTest {

    private static long count(String id) {
        return TestApp.events().stream().filter(e -> id.equals(e.get("id"))).count();
    }

    private static boolean loaded(String type) {
        return TestApp.events().stream()
                .anyMatch(e -> "interstitial_loaded".equals(e.get("id")) && type.equals(e.get("type")));
    }

    /**
     * With the video and the static interstitial both loaded, a new scene shows the video (it
     * ranks first); its close restarts the timer, and a second request inside the delay is
     * refused.
     */
    @Test
    public void newSceneShowsLoadedVideoThenRefusesInsideDelay() {
        TestApp.start();
        // Neither await result is asserted; the test carries on and relies on the later
        // assertions.
        TestApp.await(() -> loaded("video") && loaded("static"), 10_000);
        TestApp.awaitEvent("interstitial_ready", 5_000);

        Event.onNewScene();

        assertNotNull(TestApp.awaitEvent("show_interstitial", 5_000));
        Map<String, Object> shown = TestApp.awaitEvent("interstitial_shown", 5_000);
        assertNotNull(shown);
        assertEquals("video", shown.get("type"));
        assertNotNull(TestApp.awaitEvent("interstitial_closed", 5_000));
        // restart_timer follows the close, so the delay counts from the close.
        assertNotNull(TestApp.awaitEvent("restart_timer", 5_000));
        TestApp.pump(1_500);

        Event.onPauseScene();
        // Waits for the second request, then pumps so that any show it caused would be recorded.
        TestApp.await(() -> count("show_interstitial") == 2, 5_000);
        TestApp.pump(1_000);

        assertEquals(2, count("show_interstitial"));
        assertEquals(1, count("interstitial_shown"));
    }
}
