/*
 * Stores downloaded promo creatives per kind as JSON text in a private SharedPreferences file, and
 * picks which one is current. The save methods build an entry with entry and hand it to save,
 * which replaces any entry for the same file. changeAd draws the current entry by weight, take
 * reads one field of it, and dirtyHack removes entries whose files no longer exist. Every method
 * that reads and rewrites a list is static synchronized on Cache, so each read-modify-write runs
 * alone within the process. apply updates the in-memory preferences at once, so a following load
 * already sees the change.
 */
package com.ad.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ssd.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Random;

/**
 * Saved promo creatives, kept in SharedPreferences. Each kind (banner_key, interstitial_key,
 * video_key) holds a JSON list of entries, one per file: ad_view_key is the entry's own file path.
 * The current entry of a kind is remembered by its ad_view_key under kind + "_current".
 */
final class Cache {

    private static final String TAG = "SSDLOG-CacheCrossPromo-cache";
    private static final String PREFERENCES = "crosspromo_cache";
    private static final String CURRENT = "_current";
    /**
     * PATHS lists the entry fields that hold files; filesExist checks each of them that an entry
     * has.
     */
    private static final String[] KEYS = {"banner_key", "interstitial_key", "video_key"};
    private static final String[] PATHS = {"banner_path", "interstitial_path", "video_path"};
    private static final Random random = new Random();

    /**
     * The banner file path is stored twice: as ad_view_key for lookup and as banner_path for the
     * file check. ratio is stored only for banners.
     */
    static void saveBanner(Context context, String path, String marketUrl, String clickUrl, String impUrl,
                           int width, int height, String ratio, int weight) {
        try {
            save(context, "banner_key", entry(path, marketUrl, clickUrl, impUrl, width, height, weight)
                    .put("banner_path", path)
                    .put("ratio", ratio));
        } catch (JSONException e) {
            // A failed put logs the error and saves nothing, so the saved list stays as it was.
            Logger.e(TAG, e);
        }
    }

    static void saveInterstitial(Context context, String path, String marketUrl, String clickUrl, String impUrl,
                                 int width, int height, int weight) {
        try {
            save(context, "interstitial_key", entry(path, marketUrl, clickUrl, impUrl, width, height, weight)
                    .put("interstitial_path", path));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * The entry is keyed by the video file; imagePath is the image shown after playback.
     */
    static void saveVideo(Context context, String videoPath, String imagePath, String marketUrl, String clickUrl,
                          String impUrl, int width, int height, int weight) {
        try {
            // Both files go into the entry, so dirtyHack drops it when either the video or the
            // image is gone.
            save(context, "video_key", entry(videoPath, marketUrl, clickUrl, impUrl, width, height, weight)
                    .put("video_path", videoPath)
                    .put("interstitial_path", imagePath));
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Picks the current entry of key at random, each entry with a chance proportional to its
     * weight. Entries with weight 0 or less are never picked; with none left there is no current
     * entry.
     */
    static synchronized void changeAd(Context context, String key) {
        JSONArray entries = load(context, key);
        int total = 0;
        // Negative weights count as 0 both here and in the walk below, so they can neither lower
        // the total nor shift the pick.
        for (int i = 0; i < entries.length(); i++) {
            total += Math.max(0, entries.optJSONObject(i).optInt("weight"));
        }
        SharedPreferences.Editor editor = preferences(context).edit();
        if (total == 0) {
            editor.remove(key + CURRENT);
        } else {
            // nextInt gives 0 to total-1. With weights 3, 0 and 5 the total is 8; a draw of 4
            // becomes 1 after the first entry, stays 1 after the second and falls to -4 at the
            // third, which is picked. Draws 0 to 2 pick the first entry and 3 to 7 the third.
            int pick = random.nextInt(total);
            for (int i = 0; i < entries.length(); i++) {
                pick -= Math.max(0, entries.optJSONObject(i).optInt("weight"));
                if (pick < 0) {
                    editor.putString(key + CURRENT, entries.optJSONObject(i).optString("ad_view_key"));
                    Logger.v(TAG, key + " current: " + entries.optJSONObject(i).optString("ad_view_key"));
                    break;
                }
            }
        }
        // A single apply covers both outcomes, so the old current key is either replaced or
        // removed in one write.
        editor.apply();
    }

    /**
     * Returns field of the current entry of key as text, or null when there is no current entry
     * or it lacks the field.
     */
    static synchronized String take(Context context, String key, String field) {
        // The current entry is matched by file path. An entry replaced by save therefore stays
        // current, while one dropped by dirtyHack matches nothing and yields null.
        String current = preferences(context).getString(key + CURRENT, null);
        if (current == null) {
            return null;
        }
        JSONArray entries = load(context, key);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (current.equals(entry.optString("ad_view_key"))) {
                // Numbers come back as text, so a width of 320 is returned as "320".
                return entry.has(field) ? entry.optString(field) : null;
            }
        }
        return null;
    }

    /**
     * Drops the saved entries whose files are gone: the external cache can be emptied between
     * launches. A dropped current entry leaves its kind without one until the next changeAd.
     */
    static synchronized void dirtyHack(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : KEYS) {
            JSONArray entries = load(context, key);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (filesExist(entry)) {
                    kept.put(entry);
                } else {
                    Logger.i(TAG, "Drop " + entry.optString("ad_view_key") + ": file is gone");
                }
            }
            // Every kind's list is rewritten in the one edit, even when nothing was dropped.
            editor.putString(key, kept.toString());
        }
        editor.apply();
    }

    private static boolean filesExist(JSONObject entry) {
        for (String path : PATHS) {
            // Only the path fields the entry has are checked: a banner entry needs just its banner
            // file, a video entry both its video and its image.
            if (entry.has(path) && !new File(entry.optString(path)).exists()) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject entry(String path, String marketUrl, String clickUrl, String impUrl,
                                    int width, int height, int weight) throws JSONException {
        // JSONObject.put with a null value leaves the field out, so a null url is missing from the
        // entry and take returns null for it.
        return new JSONObject()
                .put("ad_view_key", path)
                .put("market_url", marketUrl)
                .put("click_url", clickUrl)
                .put("imp_url", impUrl)
                .put("width", width)
                .put("height", height)
                .put("weight", weight);
    }

    /**
     * Replaces a saved entry for the same file, so a file downloaded again or found in the cache
     * on a later launch keeps a single entry.
     */
    private static synchronized void save(Context context, String key, JSONObject entry) {
        JSONArray entries = load(context, key);
        JSONArray saved = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            // Entries for other files keep their order, and the new or replacing entry goes last.
            if (!entries.optJSONObject(i).optString("ad_view_key").equals(entry.optString("ad_view_key"))) {
                saved.put(entries.optJSONObject(i));
            }
        }
        saved.put(entry);
        preferences(context).edit().putString(key, saved.toString()).apply();
    }

    private static JSONArray load(Context context, String key) {
        try {
            // A missing list reads as "[]". Text that fails to parse is logged and treated as
            // empty, so the next save for that kind overwrites it with just the new entry.
            return new JSONArray(preferences(context).getString(key, "[]"));
        } catch (JSONException e) {
            Logger.e(TAG, e);
            return new JSONArray();
        }
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
