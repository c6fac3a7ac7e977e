/*
 * Tests the hard promo: the show path from the game activity to PlayerActivity and back, and the
 * dropping of entries whose video is no raw resource. The first test starts the game through
 * TestApp, waits for a listener and a random promo, then gives Robolectric's media shadows
 * metadata for the bundled clip so the player can count down and play. The second sets Wrapper's
 * private activity field by reflection, so expandPromoArray can run without starting the game.
 */
package com.ad.hardpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ad.wrapper.Wrapper;
import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class HardPromoJobTest {
    /**
     * Name of a raw resource; the tests use it with and without the .mp4 extension.
     */
    private static final String VIDEO = "com_akademgp_babynightlight_30_1080x1916_2000";

    private static boolean showsImage(ImageButton button, int drawable) {
        // Constant states are compared because two drawables loaded from one resource are separate
        // objects.
        return button.getDrawable().getConstantState()
                .equals(button.getResources().getDrawable(drawable, null).getConstantState());
    }

    /**
     * A show request opens the player: it counts the clip's duration, mutes on the sound button,
     * shows the interstitial image after the clip and reports its close.
     */
    @Test
    public void showRequestPlaysPromoThenShowsImage() throws Exception {
        UnityPlayerActivity game = TestApp.start().get();
        // show is called only after a listener exists and the promo observable yields a non-null
        // first item.
        assertTrue(TestApp.await(com.ad.wrapper.HardPromo::hasListener, 5_000));
        assertTrue(TestApp.await(() -> HardPromo.randomPromoObservable.toBlocking().first() != null, 5_000));

        com.ad.wrapper.HardPromo.show();
        // The player is expected to be started for a result.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());

        // The device's decoder reports the clip: 2 s, 64 x 114.
        Uri uri = Uri.parse("android.resource://" + game.getPackageName() + "/raw/" + VIDEO);
        // Shadow metadata is keyed by this DataSource, so it must come from the same uri the
        // player opens.
        DataSource clip = DataSource.toDataSource(game, uri);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "114");
        // A 2000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(2000, 0));

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, started.intent).setup();
        PlayerActivity player = controller.get();
        TextView counter = player.findViewById(R.id.video_downcounter);
        // The counter shows whole seconds: 2000 ms gives "2".
        assertTrue(TestApp.await(() -> "2".equals(counter.getText().toString()), 5_000));
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());

        MediaPlayer mediaPlayer = MediaPlayer.create(player, uri);
        // Robolectric does not prepare the VideoView itself, so its listener is called directly.
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        ImageButton sound = player.findViewById(R.id.sound_button);
        sound.performClick();
        assertTrue(showsImage(sound, R.drawable.mute_button));
        sound.performClick();
        assertTrue(showsImage(sound, R.drawable.unmute_button));

        // Gives queued work time to run before and after completion.
        TestApp.pump(300);
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        TestApp.pump(100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.interstitial).getVisibility());
        // After completion the video is INVISIBLE, not GONE, and the interstitial shows over it.
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertTrue(((ImageView) player.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        player.findViewById(R.id.close_cross_image).performClick();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // The close event must carry type "hard".
        Map<String, Object> closed = TestApp.awaitEvent("promo_closed", 5_000);
        assertNotNull(closed);
        assertEquals("hard", closed.get("type"));
    }

    /** An entry whose video is no raw resource is dropped; the others pass in order. */
    @Test
    public void entryWithoutRawVideoIsDropped() throws Exception {
        HardPromo hardPromo = new HardPromo();
        Field activity = Wrapper.class.getDeclaredField("activity");
        activity.setAccessible(true);
        // The activity is built without setup, which this call needs no more than.
        activity.set(hardPromo, Robolectric.buildActivity(Activity.class).get());
        JSONArray entries = new JSONArray("[{\"video\":\"missing_clip.mp4\"},{\"video\":\"" + VIDEO + ".mp4\"}]");

        // single fails unless exactly one list is emitted.
        List<JSONObject> kept = HardPromo.expandPromoArray(hardPromo, entries).toList().toBlocking().single();

        assertEquals(1, kept.size());
        // Order is kept: only the second entry, whose video exists, remains.
        assertEquals(VIDEO + ".mp4", kept.get(0).getString("video"));
    }
}
