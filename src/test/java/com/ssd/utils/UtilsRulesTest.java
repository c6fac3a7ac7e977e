/*
 * Covers two utilities on their own. The Logger test sets a level, logs at several priorities and
 * counts what ShadowLog captured for tag T. The Substrate test adds four 100 by 50 views through
 * place, which turns position words into HPosition and VPosition values. It then measures and lays
 * out a 1000 by 2000 substrate and checks where each view's corner lands.
 */
package com.ssd.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void loggerLogsOnlyAtOrAboveItsLevel() {
        // Clearing first leaves only this test's entries to count.
        ShadowLog.clear();
        Logger.setLogLevel(Log.WARN);
        Logger.i("T", "info");
        Logger.w("T", "warn");
        // An exception passed to Logger.e logs at ERROR, which is above WARN, so it is kept.
        Logger.e("T", new IllegalStateException("boom"));
        // A level above every Android log priority silences even Logger.e.
        Logger.setLogLevel(8);
        Logger.e("T", "silent");

        // Info falls below WARN and is dropped, the warning and the exception make two entries,
        // and "silent" makes none.
        assertEquals(2, ShadowLog.getLogsForTag("T").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("T").get(0).type);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("T").get(1).type);
    }

    private static View place(Substrate substrate, String h, String v) {
        View view = new View(substrate.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(100, 50));
        substrate.addView(view, Substrate.HPosition.detectPosition(h), Substrate.VPosition.detectPosition(v));
        return view;
    }

    /** Each view keeps its size and lands at the edge or centre its position names. */
    @Test
    public void substratePlacesViewsAtTheirPositions() {
        Substrate substrate = new Substrate(RuntimeEnvironment.getApplication());
        View topLeft = place(substrate, "left", "top");
        View bottomRight = place(substrate, "right", "bottom");
        View centre = place(substrate, "center", "center");
        View unknown = place(substrate, "middle", "nowhere");
        substrate.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
        substrate.layout(0, 0, 1000, 2000);

        assertEquals(0, topLeft.getLeft());
        assertEquals(0, topLeft.getTop());
        // At the right edge, 1000 minus width 100 gives 900; at the bottom, 2000 minus height 50
        // gives 1950.
        assertEquals(900, bottomRight.getLeft());
        assertEquals(1950, bottomRight.getTop());
        // Centred, (1000 - 100) / 2 = 450 across and (2000 - 50) / 2 = 975 down.
        assertEquals(450, centre.getLeft());
        assertEquals(975, centre.getTop());
        // Unrecognised words give horizontal centre and vertical bottom, as 450 and 1950 show.
        assertEquals(450, unknown.getLeft());
        assertEquals(1950, unknown.getTop());
        assertEquals(100, centre.getWidth());
        assertEquals(50, centre.getHeight());
    }
}
