/*
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project).
 * A plain FrameLayout with only the calls UnityPlayerActivity makes; it renders nothing and
 * consumes no input.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
        removeAllViews();
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
