/*
 * Checks the banner placement that am_project.txt sets after a normal start. The Substrate holds
 * two children: the banner at index 0, and a RelativeLayout container whose first child is the
 * cross image. Sixteen seconds of main-looper time trigger a refresh. The test then checks that
 * the refreshed banner's laid-out size matches what Event reports, and that the container still
 * spans it at the substrate's bottom edge.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvavex.SubwaySimulator3MoscowEdition.UnityPlayerActivity;
import com.ssd.events.Event;
import com.ssd.utils.Substrate;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    /**
     * am_project.txt puts the banner at the bottom centre; once shown it is visible inside the
     * cross container, and after the next refresh Event reports its laid-out size.
     */
    @Test
    public void bannerShowsAtBottomCentreWithCross() {
        UnityPlayerActivity activity = TestApp.start().get();
        Substrate substrate = TestApp.substrate(activity);
        assertNotNull(substrate);
        // Both children must be present and the banner visible before its layout rules are read.
        assertTrue(TestApp.await(() -> substrate.getChildCount() == 2
                && substrate.getChildAt(0).getVisibility() == View.VISIBLE, 10_000));

        View banner = substrate.getChildAt(0);
        RelativeLayout container = (RelativeLayout) substrate.getChildAt(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertTrue(params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
        assertTrue(params.getRule(RelativeLayout.CENTER_HORIZONTAL) != 0);
        ImageView cross = (ImageView) container.getChildAt(0);
        assertEquals(View.VISIBLE, cross.getVisibility());

        // idleFor advances the main looper's clock and runs the timed refresh without real
        // waiting, and the pump after it lets the new view lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        TestApp.pump(500);
        // Index 0 is read again because the refresh may have replaced the banner view.
        View refreshed = substrate.getChildAt(0);
        assertTrue(refreshed.getWidth() > 0);
        assertEquals(refreshed.getWidth(), Event.getBannerWidthPixel());
        assertEquals(refreshed.getHeight(), Event.getBannerHeightPixel());
        container = (RelativeLayout) substrate.getChildAt(1);
        // The container covers at least the banner's horizontal extent, so the cross frame
        // surrounds it.
        assertTrue(container.getLeft() <= refreshed.getLeft() && container.getRight() >= refreshed.getRight());
        // With bottom alignment, the banner's bottom in the substrate's own coordinates equals the
        // substrate's height.
        assertEquals(substrate.getHeight(), refreshed.getBottom());
        assertEquals(substrate.getHeight(), container.getBottom());
    }
}
