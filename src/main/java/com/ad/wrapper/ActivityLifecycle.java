package com.ad.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registry that forwards Activity lifecycle callbacks to listeners registered for that
 * exact Activity instance. Entries hold strong references until onDestroy runs for that activity.
 */
public final class ActivityLifecycle {

    /**
     * No synchronization is applied to this map or its lists. Each list keeps insertion order, so
     * listeners are called in the order they registered.
     */
    private static Map<Activity, List<ActivityLifecycleListener>> activityLifecycleListeners = new HashMap<>();

    /**
     * Add new activity lifecycle listener.
     *
     * @param activity activity to listen
     * @param listener activity lifecycle listener
     */
    static void addActivityLifecycleListener(Activity activity, ActivityLifecycleListener listener) {
        // The list is created on first registration. A listener that equals one already in the
        // list is not added again.
        if (!activityLifecycleListeners.containsKey(activity)) {
            activityLifecycleListeners.put(activity, new ArrayList<ActivityLifecycleListener>());
        }

        if (!activityLifecycleListeners.get(activity).contains(listener)) {
            activityLifecycleListeners.get(activity).add(listener);
        }
    }

    /**
     * Add new wrapper activity lifecycle listener.
     *
     * @param activity activity to listen
     * @param instance wrapper to be added as activity lifecycle listener
     */
    static void addActivityLifecycleListener(Activity activity, final Wrapper instance) {
        // Each call wraps the wrapper in a new anonymous listener, which never equals an earlier
        // wrapper. Registering the same wrapper twice therefore makes it receive every callback
        // twice.
        addActivityLifecycleListener(activity, new ActivityLifecycleListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                instance.onActivityResult(requestCode, resultCode, data);
            }

            public void onBackPressed() {
                instance.onBackPressed();
            }

            public void onConfigurationChanged(Configuration configuration) {
                instance.onConfigurationChanged(configuration);
            }

            public void onCreate(Bundle savedInstance) {
                instance.onCreate(savedInstance);
            }

            public void onDestroy() {
                instance.onDestroy();
            }

            public void onPause() {
                instance.onPause();
            }

            public void onResume() {
                instance.onResume();
            }

            public void onStart() {
                instance.onStart();
            }

            public void onStop() {
                instance.onStop();
            }
        });
    }

    /**
     * Calls all added listeners' method onActivityResult.
     *
     * @param activity    target activity
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activities with no registered listeners are ignored. The same holds for every dispatcher
        // below.
        if (activityLifecycleListeners.containsKey(activity)) {
            // The list is iterated directly. A listener must not register for the same activity
            // during dispatch, or ArrayList's iterator throws ConcurrentModificationException.
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Calls all added listeners' method onBackPressed.
     *
     * @param activity target activity
     */
    public static void onBackPressed(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onBackPressed();
            }
        }
    }

    /**
     * Calls all added listeners' method onConfigurationChanged.
     *
     * @param activity      target activity
     * @param configuration The new device configuration.
     */
    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onConfigurationChanged(configuration);
            }
        }
    }

    /**
     * Calls all added listeners' method onCreate.
     *
     * @param activity target activity
     * @param state    If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently
     *                 supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    public static void onCreate(Activity activity, Bundle state) {
        // Only listeners registered before this call receive onCreate. A listener added later
        // misses it.
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onCreate(state);
            }
        }
    }

    /**
     * Calls all added listeners' method onDestroy.
     *
     * @param activity target activity
     */
    public static void onDestroy(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            // Every listener receives onDestroy before the entry is dropped. Later events for this
            // activity reach nobody unless listeners register again.
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onDestroy();
            }

            // we don't need the listeners anymore
            activityLifecycleListeners.remove(activity);
        }
    }

    /**
     * Calls all added listeners' method onPause.
     *
     * @param activity target activity
     */
    public static void onPause(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onPause();
            }
        }
    }

    /**
     * Calls all added listeners' method onRestart.
     *
     * @param activity target activity
     */
    public static void onRestart(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onRestart();
            }
        }
    }

    /**
     * Calls all added listeners' method onResume.
     *
     * @param activity target activity
     */
    public static void onResume(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onResume();
            }
        }
    }

    /**
     * Calls all added listeners' method onStart.
     *
     * @param activity target activity
     */
    public static void onStart(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onStart();
            }
        }
    }

    /**
     * Calls all added listeners' method onStop.
     *
     * @param activity target activity
     */
    public static void onStop(Activity activity) {
        if (activityLifecycleListeners.containsKey(activity)) {
            for (ActivityLifecycleListener listener : activityLifecycleListeners.get(activity)) {
                listener.onStop();
            }
        }
    }
}
