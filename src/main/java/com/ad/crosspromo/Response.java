/*
 * Parses the promo server's JSON answer into three lists of creatives. Banners and interstitials
 * use Ad; videos use VideoAd, an Ad that also holds a list of VideoFile urls. The constructor does
 * all the work, so a Response exists only when every entry parsed.
 */
package com.ad.crosspromo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo server's answer: {"banners":[...], "interstitial":[...], "video":[...]}. A missing
 * list counts as empty; an entry missing one of its fields throws JSONException.
 */
final class Response {

    final List<Ad> banners = new ArrayList<>();
    final List<Ad> interstitial = new ArrayList<>();
    final List<VideoAd> video = new ArrayList<>();

    /**
     * One promo creative. w and h are in dp. r is kept only for banners and read by nothing.
     */
    static class Ad {
        final String img;
        final String market_url;
        final String click_stat;
        final String imp_stat;
        final int w;
        final int h;
        final String r;
        final int weight;

        /**
         * Every field but r is required; getInt fails when the value is missing or cannot be read
         * as an int.
         */
        Ad(JSONObject json) throws JSONException {
            img = json.getString("img");
            market_url = json.getString("market_url");
            click_stat = json.getString("click_stat");
            imp_stat = json.getString("imp_stat");
            w = json.getInt("w");
            h = json.getInt("h");
            // optString gives an empty string when r is missing.
            r = json.optString("r");
            weight = json.getInt("weight");
        }
    }

    /**
     * A video creative; img is the image shown once the video has played.
     */
    static class VideoAd extends Ad {
        final List<VideoFile> videos = new ArrayList<>();

        VideoAd(JSONObject json) throws JSONException {
            super(json);
            // videos is required, but an empty array is accepted and leaves the list empty.
            JSONArray array = json.getJSONArray("videos");
            for (int i = 0; i < array.length(); i++) {
                videos.add(new VideoFile(array.getJSONObject(i)));
            }
        }
    }

    static class VideoFile {
        final String video_url;

        VideoFile(JSONObject json) throws JSONException {
            video_url = json.getString("video_url");
        }
    }

    Response(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // optJSONArray also returns null for a value that is not an array, so such a list is
        // skipped as well.
        JSONArray array = json.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            // One bad entry throws out of the constructor, so the whole answer is rejected, not
            // just that entry.
            banners.add(new Ad(array.getJSONObject(i)));
        }
        array = json.optJSONArray("interstitial");
        for (int i = 0; array != null && i < array.length(); i++) {
            interstitial.add(new Ad(array.getJSONObject(i)));
        }
        array = json.optJSONArray("video");
        for (int i = 0; array != null && i < array.length(); i++) {
            video.add(new VideoAd(array.getJSONObject(i)));
        }
    }
}
