/*
 * Two callbacks that tell the game a banner was shown or clicked.
 */
package com.ssd.events;

/**
 * Game-side banner listener.
 */
public interface BannerListener {
    void onBannerShown();

    void onBannerClicked();
}
