/*
 * Reports the banner's size in pixels and takes the game's listener for banner shows and clicks.
 */
package com.ssd.events;

/**
 * The game's banner requests.
 */
public interface BannerAppListener {
    int getBannerWidthPixel();

    int getBannerHeightPixel();

    void setBannerListener(BannerListener bannerListener);
}
