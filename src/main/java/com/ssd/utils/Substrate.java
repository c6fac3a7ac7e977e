/*
 * A RelativeLayout that places views by two position enums. Callers turn position strings into the
 * enums with detectPosition and pass the pair to addView. addView builds fresh layout params with
 * the matching alignment rules and adds the view. Children added without params fill the whole
 * layer.
 */
package com.ssd.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Full-screen layer laid over the content, on which views are placed at an edge or the centre.
 */
public class Substrate extends RelativeLayout {

    public enum HPosition {
        LEFT, CENTER, RIGHT;

        /**
         * "left", "center" or "right"; anything else is CENTER.
         */
        public static HPosition detectPosition(String position) {
            // Matching is exact and case-sensitive, and the literal comes first, so null gives
            // CENTER rather than throwing; "Left" also gives CENTER.
            if ("left".equals(position)) {
                return LEFT;
            }
            if ("right".equals(position)) {
                return RIGHT;
            }
            return CENTER;
        }
    }

    public enum VPosition {
        TOP, CENTER, BOTTOM;

        /**
         * "top", "center" or "bottom"; anything else is BOTTOM.
         */
        public static VPosition detectPosition(String position) {
            // Unlike HPosition, the fallback here is BOTTOM, so null or an unknown string such as
            // "middle" puts the view at the bottom.
            if ("top".equals(position)) {
                return TOP;
            }
            if ("center".equals(position)) {
                return CENTER;
            }
            return BOTTOM;
        }
    }

    public Substrate(Context context) {
        super(context);
    }

    /**
     * Places the view at the given edge or centre, keeping its own width and height (wrap
     * content when it has no layout params).
     */
    public void addView(View view, HPosition hPosition, VPosition vPosition) {
        ViewGroup.LayoutParams own = view.getLayoutParams();
        // Only width and height are copied into new RelativeLayout params, so margins and any
        // rules on the old params are not carried over.
        LayoutParams params = own != null
                ? new LayoutParams(own.width, own.height)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For example, LEFT with BOTTOM adds ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM, while
        // CENTER falls to the default branches.
        switch (hPosition) {
            case LEFT:
                params.addRule(ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
            default:
                params.addRule(CENTER_HORIZONTAL);
        }
        switch (vPosition) {
            case TOP:
                params.addRule(ALIGN_PARENT_TOP);
                break;
            case BOTTOM:
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
            default:
                params.addRule(CENTER_VERTICAL);
        }
        // The view must not already have a parent, or ViewGroup throws IllegalStateException;
        // Views.removeFromParent can detach it first.
        addView(view, params);
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without params, so such children fill the layer instead of
        // wrapping their content.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
