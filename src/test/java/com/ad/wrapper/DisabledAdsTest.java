/*
 * Writes disable_ad into amad_storage before start. It then checks that the app comes up without a
 * banner Substrate, and that a new scene plus a mandatory interstitial request produce neither
 * show_interstitial nor interstitial_shown. Waiting first for a ready rewarded video shows that
 * the app is fully running, so the missing banner is not a matter of timing.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class DisabledAdsTest {

    /** The persisted flag keeps banner and interstitials off; rewarded video still loads. */
    @Test
    public void persistedFlagTurnsAdsOffAtStart() {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("amad_storage", Context.MODE_PRIVATE)
                .edit().putBoolean("disable_ad", true).commit();

        UnityPlayerActivity activity = TestApp.start().get();
        assertTrue(TestApp.await(Event::isRewardedVideoReady, 10_000));

        assertNull(TestApp.substrate(activity));
        Event.onNewScene();
        Event.showMandatoryInterstitial();
        TestApp.pump(2_000);
        // After two seconds of pumping the events would already be recorded, so a short timeout is
        // enough.
        assertNull(TestApp.awaitEvent("show_interstitial", 10));
        assertNull(TestApp.awaitEvent("interstitial_shown", 10));
    }
}
