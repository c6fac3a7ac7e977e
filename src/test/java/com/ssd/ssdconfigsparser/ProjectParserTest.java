/*
 * Builds a ProjectParser from JSON that holds only interstitial_delay, and checks that each getter
 * for a missing key throws JSONException instead of returning a default.
 */
package com.ssd.ssdconfigsparser;

import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectParserTest {

    /** A missing key throws, so AdInstance's fallbacks apply instead of a made-up value. */
    @Test
    public void missingKeysThrow() throws Exception {
        // interstitial_delay keeps the object valid while every key the getters read is missing.
        ProjectParser parser = new ProjectParser(new JSONObject("{\"interstitial_delay\":60}"));
        assertThrows(JSONException.class, parser::getDisableAutoInterstitial);
        assertThrows(JSONException.class, parser::getVerticalBannerPosition);
        assertThrows(JSONException.class, parser::getHorizontalBannerPosition);
        assertThrows(JSONException.class, parser::getCrossAd);
    }
}
