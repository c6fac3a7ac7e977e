/*
 * Robolectric tests for the cross-promo cache: a failed start against a stopped PromoServer, and
 * Cache entries saved, rotated with changeAd, read with take and pruned by dirtyHack. Entries
 * point at file paths, so the tests create real empty files in the activity's external cache dir
 * and delete some to drive pruning. Entries are looked up by banner_key, interstitial_key and
 * video_key; take reads one field of the current entry or returns null.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.ad.promoserver.PromoServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Asserts the file is new, so a name reused within a test fails at once instead of reusing a
     * file.
     */
    private String file(String name) throws Exception {
        File file = new File(activity.getExternalCacheDir(), name);
        assertTrue(file.createNewFile());
        return file.toString();
    }

    @Test
    public void serverDownEndsInErrorWithNothingCached() throws Exception {
        CrossPromoTest.png(tmp.getRoot(), "banner_a.png", 320, 50);
        PromoServer server = new PromoServer(tmp.getRoot());
        // Stopped before use, so the url given to CacheCrossPromo has nothing listening and
        // loading must fail.
        server.stop();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d2c3b4a596877");
        AtomicReference<String> result = new AtomicReference<>();
        CacheCrossPromo.Api api = CacheCrossPromo.getApi(activity, new CacheCrossPromo.Api.Callback() {
            @Override
            public void onError() {
                result.set("error");
            }

            @Override
            public void onInitialized() {
                result.set("initialized");
            }
        }, new JSONObject().put("crosspromo_parameters", new JSONObject().put("url", server.url())));
        // Waits up to 10,000 ms for either callback, then requires it to have been onError.
        assertTrue(TestApp.await(() -> result.get() != null, 10000));
        assertEquals("error", result.get());
        assertFalse(api.hasCachedBanner() || api.hasCachedInterstitial() || api.hasCachedVideo());
        // No file was downloaded into the cache dir.
        assertEquals(0, activity.getExternalCacheDir().list().length);
    }

    @Test
    public void keepsOneEntryPerFile() throws Exception {
        String path = file("banner_a.png");
        Cache.saveBanner(activity, path, "market://old", "c", "i", 320, 50, "6.4", 1);
        Cache.saveBanner(activity, path, "market://new", "c", "i", 320, 50, "6.4", 1);
        for (int i = 0; i < 20; i++) {
            Cache.changeAd(activity, "banner_key");
            assertEquals("market://new", Cache.take(activity, "banner_key", "market_url"));
        }
    }

    @Test
    public void picksTheCurrentEntryByWeight() throws Exception {
        assertNull(Cache.take(activity, "interstitial_key", "ad_view_key"));
        // A weight 0 entry is saved but never becomes current, so take still returns null after
        // changeAd.
        Cache.saveInterstitial(activity, file("off.png"), "m", "c", "i", 300, 480, 0);
        Cache.changeAd(activity, "interstitial_key");
        assertNull(Cache.take(activity, "interstitial_key", "ad_view_key"));
        String light = file("light.png");
        String heavy = file("heavy.png");
        Cache.saveInterstitial(activity, light, "m", "c", "i", 300, 480, 1);
        Cache.saveInterstitial(activity, heavy, "m", "c", "i", 300, 480, 3);
        // With weights 1 and 3, heavy should win 3 times in 4; the bounds allow 60 picks either
        // way around that mean.
        int heavyPicks = 0;
        for (int i = 0; i < 400; i++) {
            Cache.changeAd(activity, "interstitial_key");
            String path = Cache.take(activity, "interstitial_key", "interstitial_path");
            assertTrue(path.equals(light) || path.equals(heavy));
            heavyPicks += path.equals(heavy) ? 1 : 0;
        }
        // Expected 300 of 400.
        assertTrue(String.valueOf(heavyPicks), heavyPicks > 240 && heavyPicks < 360);
    }

    @Test
    public void dirtyHackDropsEntriesWhoseFilesAreGone() throws Exception {
        String banner = file("banner_a.png");
        String video = file("video_a.mp4");
        String videoImage = file("video_a.png");
        Cache.saveBanner(activity, banner, "m", "c", "i", 320, 50, "6.4", 1);
        Cache.saveInterstitial(activity, file("interstitial_a.png"), "m", "c", "i", 300, 480, 1);
        Cache.saveVideo(activity, video, videoImage, "m", "c", "i", 640, 360, 1);
        for (String key : new String[] {"banner_key", "interstitial_key", "video_key"}) {
            Cache.changeAd(activity, key);
        }
        // For a video entry the interstitial_path field holds the preview image, not the video.
        assertEquals(videoImage, Cache.take(activity, "video_key", "interstitial_path"));
        assertTrue(new File(banner).delete() && new File(videoImage).delete());
        // The banner file and the video's image are gone while the interstitial's file remains, so
        // only the interstitial entry must survive.
        Cache.dirtyHack(activity);
        assertNull(Cache.take(activity, "banner_key", "ad_view_key"));
        assertNull(Cache.take(activity, "video_key", "ad_view_key"));
        assertNotNull(Cache.take(activity, "interstitial_key", "ad_view_key"));
        // Rotating after pruning still finds no video entry.
        Cache.changeAd(activity, "video_key");
        assertNull(Cache.take(activity, "video_key", "ad_view_key"));
    }
}
