/*
 * Lets the app trigger the hard promo module without depending on it. The module registers a
 * HardPromoInterface once, and show forwards to it, or only logs when none is set.
 */
package com.ad.wrapper;

import com.ssd.utils.Logger;

/**
 * Static holder of the hard promo module's interface. With none set, hasListener answers false
 * and show does nothing.
 */
public class HardPromo {
    private static final String TAG = "SSDLOG-Wrapper-hardpromo";
    private static HardPromoInterface hardPromoInterface;

    /**
     * A null argument is ignored, so a set interface cannot be cleared here.
     */
    public static void setHardPromoInterface(HardPromoInterface hardPromoInterface) {
        if (hardPromoInterface != null) {
            HardPromo.hardPromoInterface = hardPromoInterface;
        }
    }

    public static boolean hasListener() {
        // Lets callers check before calling show, which otherwise only logs.
        return hardPromoInterface != null;
    }

    public static void show() {
        if (hardPromoInterface != null) {
            hardPromoInterface.show();
        } else {
            Logger.d(TAG, "Hard promo didn't integrated");
        }
    }
}
