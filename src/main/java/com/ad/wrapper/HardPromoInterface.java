/*
 * Contract of the hard promo module: a single show call.
 */
package com.ad.wrapper;

/**
 * Implemented by the hard promo module.
 */
public interface HardPromoInterface {
    void show();
}
