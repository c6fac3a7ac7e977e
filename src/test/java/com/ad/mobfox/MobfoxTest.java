/*
 * Starts the app and checks the network banner and the static interstitial that the Mobfox module
 * reports. find walks the content view tree depth first to the first MobFoxBanner. px converts dp
 * to pixels with the activity's display metrics, so the size check holds at any density. has scans
 * TestApp's event log for a matching id and type pair. The BannerListener set on Event counts
 * banner clicks. Event.onNewScene shows the interstitial, and dismissing the latest dialog closes
 * it.
 */
package com.ad.mobfox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.MobFoxBanner;
import com.ssd.events.BannerListener;
import com.ssd.events.Event;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MobfoxTest {

    @Test
    public void bannerAndStaticInterstitialFromStart() {
        Activity activity = TestApp.start().get();
        // The count sits in an array so the anonymous listener can increment it, and the check
        // right after performClick expects the click to be delivered synchronously.
        final int[] clicks = {0};
        Event.setBannerListener(new BannerListener() {
            @Override
            public void onBannerShown() {
            }

            @Override
            public void onBannerClicked() {
                clicks[0]++;
            }
        });

        // The banner slot holds the network's banner, 320 x 50 dp, made visible once shown.
        View banner = find(activity.findViewById(android.R.id.content));
        assertNotNull(banner);
        assertTrue(TestApp.await(() -> banner.getVisibility() == View.VISIBLE, 3_000));
        // applyDimension multiplies dp by the display density, so 320 dp at density 1.5 gives 480
        // px, and the cast truncates any fraction.
        assertEquals(px(activity, 320), banner.getLayoutParams().width);
        assertEquals(px(activity, 50), banner.getLayoutParams().height);
        banner.performClick();
        assertEquals(1, clicks[0]);

        // Vungle's first video is still being fetched, so a show request shows the static one.
        assertTrue(TestApp.await(() -> has("interstitial_loaded", "static"), 3_000));
        Event.onNewScene();
        Map<String, Object> shown = TestApp.awaitEvent("interstitial_shown", 3_000);
        assertNotNull(shown);
        assertEquals("static", shown.get("type"));
        assertEquals("Mobfox", shown.get("sender"));

        // The static interstitial is a dialog, and dismissing it must produce a closed event from
        // the same sender.
        ShadowDialog.getLatestDialog().dismiss();
        Map<String, Object> closed = TestApp.awaitEvent("interstitial_closed", 3_000);
        assertNotNull(closed);
        assertEquals("Mobfox", closed.get("sender"));
    }

    private static boolean has(String id, String type) {
        for (Map<String, Object> event : TestApp.events()) {
            if (id.equals(event.get("id")) && type.equals(event.get("type"))) {
                return true;
            }
        }
        return false;
    }

    private static int px(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Checks the view itself before its children, so an outer MobFoxBanner wins over any nested
     * one; returns null when the tree holds none.
     */
    private static View find(View view) {
        if (view instanceof MobFoxBanner) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
