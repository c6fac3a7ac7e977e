/*
 * Helpers for an analytics client: building JSON array text from event strings, a first-launch
 * flag kept in private shared preferences, and a check that a batch holds the expected event
 * types.
 */
package com.weltelio.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Utils {
    private static final String APP_INSTALL_PREF = "app_install";
    private static final String FIRST_LAUNCH_KEY = "first_launch";
    static final String TAG = "WelteLio-u";

    Utils() {
    }

    /**
     * Strips newlines and outer whitespace from each event, drops blank ones and joins the rest
     * with a comma and newline, so ["{a}\n", " ", "{b}"] gives "{a},\n{b}".
     */
    public static String createStringFromArray(List<String> events) {
        if (events == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String event : events) {
            String spaceLess = event.replace("\n", "").trim();
            if (!spaceLess.equals("")) {
                sb.append(spaceLess).append(",\n");
            }
        }
        // Only an empty builder is shorter than 2, since each kept event adds at least three
        // characters, so an empty or all-blank list returns an empty string.
        if (sb.length() < 2) {
            return sb.toString();
        }
        return sb.toString().substring(0, sb.length() - 2);
    }

    public static void firstLaunch(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_INSTALL_PREF, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so a following isFirstLaunch returns false.
        editor.putBoolean(FIRST_LAUNCH_KEY, false);
        editor.commit();
    }

    public static String getSafeString(String value) {
        return value == null ? "" : value;
    }

    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences(APP_INSTALL_PREF, Context.MODE_PRIVATE).getBoolean(FIRST_LAUNCH_KEY, true);
    }

    public static boolean isStringEmptyOrNull(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isValidEvents(List<String> events) {
        List<String> allowed = new ArrayList<>();
        allowed.add("session_end");
        allowed.add("app_info");
        allowed.add("device_info");
        allowed.add("geo_info");
        int allowedCount = 0;
        // Any entry that is not JSON or has no event field makes the result false. Duplicates
        // count each time, so two session_end plus app_info and device_info also reach 4, and
        // other names are ignored.
        for (String event : events) {
            try {
                if (allowed.contains(new JSONObject(event).getString("event"))) {
                    allowedCount++;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return allowed.size() == allowedCount;
    }

    public static String wrapSquareBrackets(String arrayString) {
        if (arrayString == null) {
            return null;
        }
        String str = arrayString.trim();
        // Only one trailing comma is removed, so "a,b," becomes "[a,b]" and "" becomes "[]".
        if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        StringBuilder result = new StringBuilder(str);
        result.insert(0, "[").append("]");
        return result.toString();
    }
}
