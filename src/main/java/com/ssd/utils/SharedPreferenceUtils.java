/*
 * Reads and writes one boolean per key in a named preferences file, opened in private mode on
 * every call.
 */
package com.ssd.utils;

import android.content.Context;

/**
 * Boolean flags kept in the app's private SharedPreferences.
 */
public final class SharedPreferenceUtils {

    private SharedPreferenceUtils() {
    }

    /**
     * False when the flag was never set.
     */
    public static boolean getBoolean(Context context, String preferencesName, String key) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String preferencesName, String key, boolean value) {
        // commit writes synchronously, so the value is stored before the method returns, at the
        // cost of blocking the calling thread.
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
