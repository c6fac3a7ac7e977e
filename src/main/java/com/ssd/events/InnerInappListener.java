/*
 * Callbacks for the purchase's success, closing and showing; none of them takes arguments.
 */
package com.ssd.events;

/**
 * Game-side listener of the remove-ads purchase.
 */
public interface InnerInappListener {
    void onInnerInAppSucces();

    void onInnerInAppClosed();

    void onInnerInAppShow();
}
