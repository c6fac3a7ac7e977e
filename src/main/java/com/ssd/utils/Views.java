/*
 * View helpers; removeFromParent detaches a view so it can be added elsewhere.
 */
package com.ssd.utils;

import android.view.View;
import android.view.ViewGroup;

public final class Views {

    private Views() {
    }

    /**
     * Detaches the view from its parent; a null view or one without a parent is left as it is.
     */
    public static void removeFromParent(View view) {
        // instanceof is false for a null parent, so getParent needs no separate null check.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
