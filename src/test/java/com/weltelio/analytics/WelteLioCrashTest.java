package com.weltelio.analytics;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelteLioCrashTest {

    /** After init and before any activity there is no session to end or to log a crash on. */
    @Test
    public void beforeAnyActivityPauseEndsNothingAndCrashReachesTheEarlierHandler() {
        List<Throwable> handled = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled.add(e));
        WelteLio.init(RuntimeEnvironment.getApplication(), "inner-id");
        WelteLio.enableBackgroundSession();

        WelteLio.pauseBackgroundSession();
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(List.of(crash), handled);
    }
}
