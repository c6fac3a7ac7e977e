/*
 * Checks that an item marked bought before the game starts switches ads off during startup.
 */
package com.ad.innerinapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ad.innerinapp.util.IabHelper;
import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class InnerInappOwnedTest {

    /** An inventory that owns the remove-ads item at start turns ads off. */
    @Test
    public void ownedItemAtStartDisablesAds() {
        // Marked before start, so the inventory already owns it when the game first checks.
        IabHelper.markBought("no_ads");
        UnityPlayerActivity game = TestApp.start().get();

        // Waits up to 5,000 ms for two disable-ad senders, then checks the ads-off flag and that
        // no banner is shown.
        assertTrue(TestApp.await(() -> InnerInappPurchaseTest.disableAdSenders().size() == 2, 5_000));
        assertTrue(InnerInappPurchaseTest.adsOffFlag(game));
        assertFalse(InnerInappPurchaseTest.hasBanner(game));
    }
}
