/*
 * Wraps each android.util.Log call in a check against one process-wide threshold, which
 * setLogLevel can change at any time.
 */
package com.ssd.utils;

import android.util.Log;

/**
 * android.util.Log behind a level: a call logs only at or above the level set, with the
 * priorities of Log (2 VERBOSE logs all, 8 logs nothing).
 */
public final class Logger {
    /**
     * Volatile so that a level set on one thread takes effect for logging on other threads.
     */
    private static volatile int logLevel = Log.VERBOSE;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static boolean isLoggable(int priority) {
        // Compares Log priorities directly: with the level at WARN (5), d (3) is dropped and e (6)
        // is logged.
        return priority >= logLevel;
    }

    public static void v(String tag, String msg) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, Throwable throwable) {
        if (isLoggable(Log.ERROR)) {
            // The message is the throwable's toString, and the throwable itself supplies the stack
            // trace.
            Log.e(tag, String.valueOf(throwable), throwable);
        }
    }
}
