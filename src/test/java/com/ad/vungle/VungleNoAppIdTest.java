/*
 * Creates a bare activity and wires only the Vungle module through Wrapper.create with an empty
 * VungleApplicationID, then asks for a rewarded video. After half a second of pumping, no recorded
 * event may name Vungle as its sender, which shows that an empty id leaves the module
 * unregistered.
 */
package com.ad.vungle;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class VungleNoAppIdTest {

    @Test
    public void emptyApplicationIdRegistersNoVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Subscribing before create records every event the module could publish from its first
        // moment.
        TestApp.subscribe();
        Wrapper.create(activity, "{\"VungleApplicationID\":\"\"}", Vungle.class);
        ActivityLifecycle.onCreate(activity, null);
        Event.showRewardedVideo();
        TestApp.pump(500);

        // A registered Vungle would have reported its first video request by now.
        for (Map<String, Object> event : TestApp.events()) {
            // Each event serves as its own failure message, so a stray one is printed in full.
            assertNotEquals(String.valueOf(event), "Vungle", event.get("sender"));
        }
    }
}
