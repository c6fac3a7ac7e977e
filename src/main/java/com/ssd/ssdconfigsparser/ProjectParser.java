/*
 * Parses the JSON asset into a process-wide instance on first use. It exposes four settings read
 * straight from top-level keys: the auto interstitial switch, the two banner positions and the
 * cross ad switch. Each getter looks its key up again on every call, and only the parsed object is
 * kept.
 */
package com.ssd.ssdconfigsparser;

import android.content.Context;

import com.ssd.utils.AssetsUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project settings of the asset am_project.txt. A missing key throws JSONException, so the
 * callers' fallbacks apply.
 */
public final class ProjectParser {
    static final String FILE_NAME = "am_project.txt";
    private static volatile ProjectParser instance;
    private final JSONObject project;

    /**
     * Package-private, so code in this package can wrap an already parsed object without reading
     * the asset.
     */
    ProjectParser(JSONObject project) {
        this.project = project;
    }

    /**
     * The asset is read and parsed on the first call; a failure throws and is tried again on the
     * next call.
     */
    public static ProjectParser getInstance(Context context) throws IOException, JSONException {
        if (instance == null) {
            synchronized (ProjectParser.class) {
                if (instance == null) {
                    instance = new ProjectParser(new JSONObject(AssetsUtils.getAllFileData(context, FILE_NAME)));
                }
            }
        }
        return instance;
    }

    public boolean getDisableAutoInterstitial() throws JSONException {
        // Android's JSONObject.getBoolean also accepts the strings "true" and "false", ignoring
        // case; any other value throws.
        return project.getBoolean("disable_auto_interstitial");
    }

    public String getVerticalBannerPosition() throws JSONException {
        // The string is returned as stored, with no check against a set of allowed positions.
        return project.getString("vertical_banner_position");
    }

    public String getHorizontalBannerPosition() throws JSONException {
        return project.getString("horizontal_banner_position");
    }

    public boolean getCrossAd() throws JSONException {
        return project.getBoolean("cross_ad");
    }
}
