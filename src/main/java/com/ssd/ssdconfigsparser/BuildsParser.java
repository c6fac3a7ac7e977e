/*
 * Loads the JSON asset once per process into a shared instance and reads the inner id from it.
 * getInstance must succeed before getInnerId can be called. After that the parsed object is
 * reused, and the context only matters on the first successful call.
 */
package com.ssd.ssdconfigsparser;

import android.content.Context;

import com.ssd.utils.AssetsUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The build settings of the asset am_builds.txt.
 */
public final class BuildsParser {
    static final String FILE_NAME = "am_builds.txt";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built parser to
     * other threads.
     */
    private static volatile BuildsParser instance;
    private final JSONObject builds;

    private BuildsParser(JSONObject builds) {
        this.builds = builds;
    }

    /**
     * The asset is read and parsed on the first call; a failure throws and is tried again on the
     * next call.
     */
    public static BuildsParser getInstance(Context context) throws IOException, JSONException {
        if (instance == null) {
            synchronized (BuildsParser.class) {
                if (instance == null) {
                    instance = new BuildsParser(new JSONObject(AssetsUtils.getAllFileData(context, FILE_NAME)));
                }
            }
        }
        return instance;
    }

    /**
     * build_params[0].innerID; a missing key throws JSONException.
     */
    public String getInnerId() throws JSONException {
        return builds.getJSONArray("build_params").getJSONObject(0).getString("innerID");
    }
}
