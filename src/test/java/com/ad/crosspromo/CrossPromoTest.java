/*
 * End-to-end Robolectric test of the cross-promo module: a PromoServer serves files from a
 * temporary folder, Wrapper.create loads the module with given flags, and the test waits for
 * banner, interstitial and video to be cached before driving each screen. The static helpers are
 * shared with CacheTest and PromoNotNeededTest: png writes an all-black image of a given size,
 * count tallies TestApp events by id and imageWidth reads the bitmap width in a screen's
 * imageView. Server pings and TestApp events confirm impressions, clicks, closes and timer
 * restarts, polled with TestApp.await.
 */
package com.ad.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ad.promoserver.PromoServer;
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.AdInstance;
import com.ad.wrapper.Wrapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void png(File dir, String name, int w, int h) throws Exception {
        // The pixel size matters: tests compare the width shown on screen with this width.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    static long count(String id) {
        // Counts every event seen so far, so counts keep growing across screens within one test.
        return TestApp.events().stream().filter(e -> id.equals(e.get("id"))).count();
    }

    static int imageWidth(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth();
    }

    /** An activity that Wrapper.create set up with this module, this server and these flags. */
    static Activity createWith(PromoServer server, String flags) {
        TestApp.subscribe();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID is set before Wrapper.create runs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d2c3b4a596877");
        // flags are spliced in as raw JSON members, so they must carry their own quotes, e.g.
        // \"video\":true.
        Wrapper.create(activity, "{\"crosspromo_parameters\":{\"url\":\"" + server.url() + "\"," + flags + "}}",
                CacheCrossPromo.class);
        // The lifecycle onCreate is fired by hand after create.
        ActivityLifecycle.onCreate(activity, null);
        return activity;
    }

    /** Wrapper.create loads the list from the stand-in, caches the files and serves each screen. */
    @Test
    public void loadsCachesAndShowsEachScreen() throws Exception {
        File folder = tmp.newFolder();
        png(folder, "banner_a.png", 320, 50);
        png(folder, "interstitial_a.png", 300, 480);
        png(folder, "video_a.png", 640, 360);
        // The video bytes are arbitrary; only the file's presence and path are checked.
        Files.write(new File(folder, "video_a.mp4").toPath(), new byte[] {1, 2, 3});
        // No image for video_b: the entry is not saved.
        Files.write(new File(folder, "video_b.mp4").toPath(), new byte[] {4, 5, 6});
        PromoServer server = new PromoServer(folder);
        Activity activity = createWith(server, "\"standard\":true,\"video\":true,\"interstitial\":true");
        AdInstance ads = AdInstance.getInstance(activity);
        assertTrue(TestApp.await(() -> ads.hasCrossPromoBannerCached() && ads.hasCrossPromoInterstitialCached()
                && ads.hasCrossPromoVideoCached(), 10000));
        File cache = activity.getExternalCacheDir();

        WebView banner = (WebView) ads.GetCrossPromoBanner();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals("file://" + new File(cache, "banner_a.png"), shadowOf(banner).getLastLoadedUrl());
        // The layout size is the entry's dp size times density, e.g. 320 at density 1.5 is 480 px.
        assertEquals(Math.round(320 * density), banner.getLayoutParams().width);
        assertEquals(Math.round(50 * density), banner.getLayoutParams().height);

        ads.ShowCrossPromoInterstitial();
        ActivityController<InterstitialActivity> interstitial =
                Robolectric.buildActivity(InterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(300, imageWidth(interstitial.get()));
        interstitial.get().findViewById(R.id.imageView).performClick();
        Intent market = shadowOf(interstitial.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.interstitial_a", market.getDataString());
        // Impression and click each ping exactly once for the shown file.
        assertTrue(TestApp.await(() -> server.pings("imp", "interstitial_a.png") == 1
                && server.pings("click", "interstitial_a.png") == 1, 5000));
        // Back from the store closes the screen; its end restarts the interstitial timer.
        interstitial.pause().resume();
        assertTrue(interstitial.get().isFinishing());
        interstitial.pause().stop().destroy();
        assertTrue(TestApp.await(() -> count("promo_closed") == 1 && count("restart_timer") == 1, 5000));

        ads.ShowCrossPromoVideoBanner();
        ActivityController<VideoActivity> video =
                Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        VideoView videoView = video.get().findViewById(R.id.video_view);
        // Only video_a plays; video_b had no image, so its entry was never saved.
        assertEquals(new File(cache, "video_a.mp4").toString(), shadowOf(videoView).getVideoPath());
        assertTrue(!new File(cache, "video_b.png").exists());
        ImageButton sound = video.get().findViewById(R.id.sound_button);
        // Each click toggles the sound button: the mute image first, unmute after the second
        // click.
        sound.performClick();
        assertEquals(R.drawable.mute_button, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(R.drawable.unmute_button, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Completing the clip reveals the interstitial layer with the video's 640-px image.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, video.get().findViewById(R.id.interstitial).getVisibility());
        assertEquals(640, imageWidth(video.get()));
        video.get().findViewById(R.id.close_cross_image).performClick();
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        // The second close raises both counters to 2, and the video impression is pinged under the
        // mp4 name, not the png.
        assertTrue(TestApp.await(() -> count("promo_closed") == 2 && count("restart_timer") == 2
                && server.pings("imp", "video_a.mp4") == 1, 5000));
        server.stop();
    }
}
