/*
 * Event.disableAd and Event.isAdDisabled forward to the registered implementation of this.
 */
package com.ssd.events;

/**
 * Disables ads for good and tells whether they are disabled.
 */
public interface DisableAdAppListener {
    void disableAd(DisableAdListener disableAdListener);

    boolean isAdDisabled();
}
