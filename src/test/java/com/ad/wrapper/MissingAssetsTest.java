/*
 * Replaces AssetsUtils.getFileInputStream with a Robolectric shadow. The hard promo list and
 * am_project.txt fail with FileNotFoundException, while every other asset opens from the context's
 * AssetManager. instrumentedPackages has Robolectric instrument com.ssd.utils so the shadow takes
 * effect. The test starts the app with a default uncaught-exception handler that collects
 * throwables. It passes only if none has arrived by the time activity_on_create is seen and two
 * more seconds have run.
 */
package com.ad.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.ad.hardpromo.HardPromo;
import com.ssd.utils.AssetsUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissingAssetsTest.MissingAssets.class, instrumentedPackages = "com.ssd.utils")
public class MissingAssetsTest {

    /** The hard promo list and the project settings are absent; other assets open as usual. */
    @Implements(AssetsUtils.class)
    public static class MissingAssets {
        @Implementation
        protected static InputStream getFileInputStream(Context context, String fileName) throws IOException {
            // Names are compared exactly, so any other spelling of these paths still opens
            // normally.
            if (fileName.equals(HardPromo.PROMO_VIDEO_JSON) || fileName.equals("am_project.txt")) {
                throw new FileNotFoundException(fileName);
            }
            return context.getAssets().open(fileName);
        }
    }

    /** Both reads fail at the first activity's creation; the app logs that and does not crash. */
    @Test
    public void missingPromoListAndProjectSettingsCrashNothing() {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // A background thread that dies would otherwise only print its error, and collecting it
        // here makes such a crash fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));

        TestApp.start();
        assertNotNull(TestApp.awaitEvent("activity_on_create", 5_000));
        TestApp.pump(2_000);

        // Comparing against an empty list prints any caught throwables when the test fails.
        assertEquals(List.of(), uncaught);
    }
}
