/*
 * Event.setInnerInAppListener and Event.showInnerInApp forward here; the latter calls
 * showAutoInApp.
 */
package com.ssd.events;

/**
 * The remove-ads purchase: the game's listener and the purchase flow.
 */
public interface InnerInappAppListener {
    void setInnerInAppListener(InnerInappListener innerInappListener);

    void showAutoInApp();
}
