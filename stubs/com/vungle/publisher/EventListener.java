// Stands in for the Vungle Publisher SDK's event listener (com.vungle.publisher.EventListener):
// the five callbacks com.ad.vungle.Vungle overrides. VunglePub calls them on the main thread.
package com.vungle.publisher;

public interface EventListener {

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    /**
     * Never called by the stand-in.
     */
    @Deprecated
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
