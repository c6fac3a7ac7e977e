/*
 * Reached through Event, which answers false for isVideoLoaded when nothing implements this.
 */
package com.ssd.events;

/**
 * The game's video requests.
 */
public interface VideoAppListener {
    void showVideo();

    void showMandatoryVideo();

    boolean isVideoLoaded();

    void setVideoListener(VideoListener videoListener);
}
