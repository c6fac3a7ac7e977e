/*
 * Reads the hard_promo_video.json asset and emits one Promo for each object in its top-level JSON
 * array. The text is parsed as an array, each index is expanded into an element, and every
 * remaining object becomes a Promo built from its video, interstitial and market_url keys. It uses
 * its own Promo type, separate from HardPromo.Promo.
 */
package com.ad.hardpromo;

import android.app.Activity;

import com.ssd.utils.AssetsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.schedulers.Schedulers;

class HardPromoJson {

    static Observable<Promo> getPromo(Activity activity) {
        // fromCallable defers the read until subscription, and subscribeOn runs it and the
        // following parsing on an io thread; a read or parse failure ends the stream with an
        // error.
        return Observable.fromCallable(() -> readPromoFile(activity))
                .subscribeOn(Schedulers.io())
                .flatMap(HardPromoJson::fromJsonString)
                .flatMap(HardPromoJson::expandJsonArray)
                .filter(HardPromoJson::isNotNull)
                .flatMap(HardPromoJson::buildPromo);
    }

    static String readPromoFile(Activity activity) throws Exception {
        return AssetsUtils.getAllFileData(activity, "hard_promo_video.json");
    }

    static Observable<JSONArray> fromJsonString(String json) {
        return Observable.fromCallable(() -> parseJsonArray(json));
    }

    static JSONArray parseJsonArray(String json) throws Exception {
        return new JSONArray(json);
    }

    static Observable<JSONObject> expandJsonArray(JSONArray jsonArray) {
        // optJSONObject returns null for an element that is not an object, and the isNotNull
        // filter in getPromo removes those.
        return Observable.range(0, jsonArray.length())
                .map(jsonArray::optJSONObject);
    }

    static Boolean isNotNull(JSONObject jsonObject) {
        return jsonObject != null;
    }

    static Observable<Promo> buildPromo(JSONObject jsonObject) {
        return Observable.just(new Promo())
                .doOnNext(promo -> setVideo(jsonObject, promo))
                .doOnNext(promo -> setInterstitial(jsonObject, promo))
                .doOnNext(promo -> setMarketUrl(jsonObject, promo));
    }

    /**
     * optString gives an empty string when the key is absent, as in the two setters below.
     */
    static void setVideo(JSONObject jsonObject, Promo promo) {
        promo.video = jsonObject.optString("video");
    }

    static void setInterstitial(JSONObject jsonObject, Promo promo) {
        promo.interstitial = jsonObject.optString("interstitial");
    }

    static void setMarketUrl(JSONObject jsonObject, Promo promo) {
        promo.market_url = jsonObject.optString("market_url");
    }

    static class Promo {
        String video, interstitial, market_url;
    }
}
