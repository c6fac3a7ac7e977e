/*
 * Checks that a cached static promo is not shown when the settings want only video promo, using
 * the interstitial_ready values TestApp has recorded.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ad.promoserver.PromoServer;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PromoNotNeededTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<Object> readiness() {
        // Keeps every interstitial_ready value in arrival order, so the waits compare whole
        // sequences.
        return TestApp.events().stream().filter(e -> "interstitial_ready".equals(e.get("id")))
                .map(e -> e.get("value")).collect(Collectors.toList());
    }

    /**
     * Only a static promo is cached and the settings want promo video but no promo interstitial:
     * a show request shows nothing, announces nothing and leaves later shows possible.
     */
    @Test
    public void staticPromoThatIsNotNeededIsNotShown() throws Exception {
        CrossPromoTest.png(tmp.getRoot(), "interstitial_a.png", 300, 480);
        PromoServer server = new PromoServer(tmp.getRoot());
        Activity activity = CrossPromoTest.createWith(server, "\"standard\":false,\"video\":true,\"interstitial\":false");
        // One true: the static promo is cached and reported ready.
        assertTrue(TestApp.await(() -> readiness().equals(List.of(true)), 10_000));

        // The show request goes out on Wrapper.events with Rx.SHOW_INTERSTITIAL and the argument
        // "Test".
        Rx.publish(Wrapper.events, Rx.SHOW_INTERSTITIAL, "Test");

        // The false then true show readiness dropping for the request and coming back, since
        // nothing was shown.
        assertTrue(TestApp.await(() -> readiness().equals(List.of(true, false, true)), 5_000));
        // Only 10 ms here, since the readiness sequence above has already settled.
        assertNull(TestApp.awaitEvent("promo_shown", 10));
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.stop();
    }
}
