/*
 * Base for modules that react to the activity lifecycle callbacks dispatched by ActivityLifecycle.
 * Each method matches the Activity callback of the same name and takes the same arguments.
 */
package com.ad.wrapper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives the activity lifecycle callbacks that ActivityLifecycle dispatches. Every body is
 * empty, so each module overrides only what it needs.
 */
public abstract class ActivityLifecycleListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
