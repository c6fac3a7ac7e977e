/*
 * Follows the rewarded video listener through three cases on one app run. The first is a fully
 * watched rewarded ad. The second is an ad ended early through
 * Vungle.commonVungleListener.onAdEnd. The third is the next ad, played through Video.show as an
 * interstitial. The CopyOnWriteArrayList lets callbacks from other threads add to the list while
 * the test reads it. The list is cleared between cases, so each check sees only its own callbacks.
 */
package com.ad.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ad.wrapper.Video;
import com.ssd.events.Event;
import com.ssd.events.RewardedVideoListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class VungleTest {

    @Test
    public void rewardedVideoFromStartRewardsOnlyAFullyWatchedRewardedAd() {
        TestApp.start();
        final List<String> game = new CopyOnWriteArrayList<>();
        Event.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoDidReady() {
                game.add("ready");
            }

            @Override
            public void onRewardedVideoWillAppear() {
                game.add("appear");
            }

            @Override
            public void onRewardedVideoDidClosed() {
                game.add("closed");
            }

            @Override
            public void onRewardedVideoRewarded(int value) {
                game.add("rewarded " + value);
            }
        });

        assertTrue(TestApp.await(Event::isRewardedVideoReady, 10_000));
        Event.showRewardedVideo();
        // The reward is the last callback expected, so once it appears the whole sequence has
        // arrived and can be compared in order.
        assertTrue(TestApp.await(() -> game.contains("rewarded 3"), 3_000));
        assertEquals(Arrays.asList("ready", "appear", "closed", "rewarded 3"), game);
        assertEquals("Vungle", TestApp.awaitEvent("rewarded_shown", 3_000).get("sender"));

        // A rewarded ad left before its end closes without a reward.
        game.clear();
        // Calling the shared listener directly with both flags false acts as an ad left before its
        // end, and only closed may follow.
        Vungle.commonVungleListener.onAdEnd(false, false);
        assertEquals(Arrays.asList("closed"), game);

        // The next ad, played as a video interstitial, rewards nothing.
        game.clear();
        // The next ad has to be ready before Video.show has anything to play.
        assertTrue(TestApp.await(() -> game.contains("ready"), 10_000));
        Video.show();
        Map<String, Object> shown = TestApp.awaitEvent("interstitial_shown", 3_000);
        assertNotNull(shown);
        assertEquals("video", shown.get("type"));
        assertNotNull(TestApp.awaitEvent("interstitial_closed", 3_000));
        // The extra time gives any late rewarded callback the chance to arrive, so its absence
        // means something.
        TestApp.pump(200);
        assertEquals(Arrays.asList("ready"), game);
    }
}
