/*
 * Drives the remove-ads purchase end to end on a running game activity. Event.showInnerInApp
 * starts a purchase activity for result, and the test feeds RESULT_OK back to it. The first
 * attempt runs before IabHelper.markBought, so the store refuses it; the second runs after, so the
 * store accepts it. The helpers read the shared state the app leaves behind: the disable_ad flag
 * in the amad_storage preferences, the banner Substrate, and the disable_ad events that TestApp
 * recorded. A second TestApp.start at the end checks that a fresh launch finds the ownership
 * again.
 */
package com.ad.innerinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ad.innerinapp.util.IabHelper;
import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.ssd.events.Event;
import com.ssd.events.InnerInappListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class InnerInappPurchaseTest {

    /**
     * True only once a successful purchase has written disable_ad into amad_storage; a missing key
     * reads as false.
     */
    static boolean adsOffFlag(Activity activity) {
        return activity.getSharedPreferences("amad_storage", Context.MODE_PRIVATE).getBoolean("disable_ad", false);
    }

    /**
     * A banner counts as present while TestApp.substrate finds a Substrate in the activity, so
     * null means the banner container is gone.
     */
    static boolean hasBanner(Activity activity) {
        return TestApp.substrate(activity) != null;
    }

    /**
     * Collects the sender of every disable_ad event in TestApp's log, in order and with duplicates
     * kept, so each launch with ads off adds one entry per reporting module.
     */
    static List<Object> disableAdSenders() {
        List<Object> senders = new ArrayList<>();
        for (Map<String, Object> event : TestApp.events()) {
            if ("disable_ad".equals(event.get("id"))) {
                senders.add(event.get("sender"));
            }
        }
        return senders;
    }

    /** The remove-ads call opens the store's purchase screen; the user confirms there. */
    private static void buyNoAds(Activity game) {
        Event.showInnerInApp();
        // The purchase flow must already have started an activity for result; taking it here also
        // checks which SKU was requested.
        Intent purchase = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("no_ads", purchase.getStringExtra(IabHelper.EXTRA_SKU));
        // RESULT_OK stands for the user's confirmation, and whether it counts depends on what
        // IabHelper holds as bought.
        shadowOf(game).receiveResult(purchase, Activity.RESULT_OK, null);
        // Pumping lets the main looper run the result handling before the caller asserts.
        TestApp.pump(300);
    }

    /**
     * Unpaid, the store refuses the purchase and ads stay on; once the item is bought, the
     * purchase turns ads off for good, and the next start finds the item owned.
     */
    @Test
    public void refusedPurchaseKeepsAdsThenBoughtOneDisablesThem() {
        UnityPlayerActivity game = TestApp.start().get();
        List<String> heard = new ArrayList<>();
        Event.setInnerInAppListener(new InnerInappListener() {
            public void onInnerInAppSucces() { heard.add("success"); }
            public void onInnerInAppClosed() { heard.add("closed"); }
            public void onInnerInAppShow() { heard.add("show"); }
        });
        List<Map<String, Object>> purchases = new ArrayList<>();
        InnerInapp.events.subscribe(purchases::add);
        TestApp.pump(300);

        buyNoAds(game);
        // The refused attempt still reports show and closed, but never success.
        assertEquals(List.of("show", "closed"), heard);
        assertFalse(adsOffFlag(game));
        assertTrue(hasBanner(game));
        assertTrue(disableAdSenders().isEmpty());
        assertTrue(purchases.isEmpty());
        // A refused purchase shows no thank-you dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // From here on the store treats no_ads as owned, so the same confirmation now succeeds.
        IabHelper.markBought("no_ads");
        buyNoAds(game);
        assertEquals(List.of("show", "closed", "show", "closed", "success"), heard);
        assertTrue(adsOffFlag(game));
        assertFalse(hasBanner(game));
        // The two disable_ad events, one from the interstitial wrapper and one from the video
        // wrapper, can arrive later, which is why the test uses await instead of a direct check.
        assertTrue(TestApp.await(() -> disableAdSenders().size() == 2, 5_000));
        assertTrue(disableAdSenders().containsAll(List.of("SSDLOG-Wrapper-interstitial", "SSDLOG-Wrapper-video")));
        // The purchase stream gets exactly one event: a map holding key buy_no_ads with an empty
        // value.
        assertEquals(List.of(Collections.singletonMap("buy_no_ads", "")), purchases);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Thank you for upgrading to no ads!", shadowOf(dialog).getMessage().toString());

        // A new launch reads the owned item again, and each of the two senders reports disable_ad
        // once more, which takes the count from 2 to 4.
        TestApp.start();
        assertTrue(TestApp.await(() -> disableAdSenders().size() == 4, 5_000));
    }
}
