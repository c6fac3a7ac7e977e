/*
 * Loads promo entries from the promo_video.json asset, keeps those whose video is found, and plays
 * one in a player activity. onCreate builds a single cached pipeline: it parses the "promo" array,
 * checks each entry's video, turns the survivors into Promo objects and collects them into one
 * list. RxBridge subscribes to that list to pick a random Promo and publish it on
 * randomPromoObservable. show starts the player, and the player's result triggers a fresh pick.
 */
package com.ad.hardpromo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ad.wrapper.HardPromoInterface;
import com.ad.wrapper.Wrapper;
import com.ssd.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public final class HardPromo extends Wrapper implements HardPromoInterface {
    public static final String PROMO_VIDEO_JSON = "promo_video.json";
    private Observable<List<Promo>> promoListObservable;
    private static final String TAG = "SSDLOG-HardPromo";
    /**
     * Seeded with null, so a subscriber to randomPromoObservable receives null until the first
     * pick is published, then the latest pick and each later one.
     */
    private static BehaviorSubject<Promo> promoSubject = BehaviorSubject.create((Promo) null);
    public static Observable<Promo> randomPromoObservable = promoSubject.asObservable();

    static JSONArray parsePromoArray(String promo) throws Exception {
        // The text must be a JSON object; a parse failure throws, and fromCallable in onCreate
        // turns it into an error for subscribers.
        return new JSONObject(promo).optJSONArray("promo");
    }

    static void logPromoUnresolved() {
        Logger.e(TAG, "Can't resolve promo");
    }

    static void startPlayer(Activity activity, List<Promo> promoStorage) {
        // The request code lets onActivityResult recognise the player's return.
        Intent intent = new Intent(activity, PlayerActivity.class);
        activity.startActivityForResult(intent, RxBridge.PLAYER_ACTIVITY_REQUEST_CODE);
    }

    static Observable<JSONObject> expandPromoArray(final HardPromo hp, JSONArray promoArray) {
        // concatMap checks entries one at a time, so surviving entries keep their file order at
        // this stage.
        return Observable.range(0, promoArray.length())
                .map(promoArray::optJSONObject)
                .concatMap(jsonObject -> checkVideoExists(hp, jsonObject));
    }

    // Passes the entry on only if its video is present
    static Observable<JSONObject> checkVideoExists(final HardPromo hp, JSONObject jsonObject) {
        return Rx.MediaPlayer.videoExist(hp.activity, jsonObject.optString("video"))
                .filter(b -> b)
                .doOnNext(b -> logVideo(jsonObject, b))
                .map(b -> jsonObject);
    }

    static void logVideo(JSONObject jsonObject, Boolean b) {
        Logger.v(TAG, "video: " + jsonObject.optString("video"));
    }

    static Observable<Promo> buildPromo(JSONObject jsonObject) {
        // Each Promo is filled on the computation scheduler; because onCreate merges these with
        // flatMap, the collected list may end up in a different order than the file.
        return Observable.just(new Promo())
                .subscribeOn(Schedulers.computation())
                .doOnNext(promo -> setVideo(jsonObject, promo))
                .doOnNext(promo -> setInterstitial(jsonObject, promo))
                .doOnNext(promo -> setMarketUrl(jsonObject, promo));
    }

    /**
     * optString yields an empty string when a key is absent, as in the two setters below.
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


    static Observable<List<Promo>> selectGroup(GroupedObservable<Boolean, List<Promo>> groupedObservable) {
        // toList emits exactly one list, so groupBy yields exactly one group: a non-empty list
        // passes through unchanged, while the false group is replaced by an empty stream that logs
        // on completion.
        return (!groupedObservable.getKey())? Observable.<List<Promo>>empty().doOnCompleted(HardPromo::logPromoUnresolved): groupedObservable;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // An empty promo list completes without emitting
        promoListObservable = Rx.Assets.getFileContent(activity, PROMO_VIDEO_JSON)
            .concatMap(s -> Observable.fromCallable(() -> parsePromoArray(s)))
            .concatMap(promoArray -> expandPromoArray(this, promoArray))
            .flatMap(HardPromo::buildPromo)
            .toList()
            .groupBy(promoList -> promoList.size() != 0)
            .concatMap(HardPromo::selectGroup)
            .cache();
        // This is the first subscriber, so it starts the asset read; cache makes show and every
        // later pick replay the same list instead of reloading it.
        rxBridge.selectRandomPromo();
        setHardPromoInterface(this);
    }

    /**
     * Field initialisers run at construction, so this exists before onCreate uses it even though
     * it is declared later.
     */
    private RxBridge rxBridge = new RxBridge();

    private void showInternalPromo(Activity a) {
        this.promoListObservable.filter(list -> list.size() != 0)
            .subscribe(promoStorage -> startPlayer(a, promoStorage), HardPromo::logError);
    }

    @Override
    public void show() {
        Logger.i(TAG, "Show hard promo video");
        this.showInternalPromo(this.activity);
    }

    public static class Promo {
        public String video;
        String interstitial,
                 market_url;
    }

    private static void logError(Throwable throwable) {
        Logger.e(TAG, throwable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only returns from the player activity trigger a new pick and restart the can-show timer;
        // other request codes are ignored.
        switch (requestCode) {
            case RxBridge.PLAYER_ACTIVITY_REQUEST_CODE:
                rxBridge.selectRandomPromo();
                Wrapper.startCanShowTimer();
        }
    }

    class RxBridge {
        final static int PLAYER_ACTIVITY_REQUEST_CODE = 228;

        /**
         * Each call makes a new subscription; with an empty list the cached stream completes
         * without emitting, so nothing is published and the subject keeps its previous value.
         */
        void selectRandomPromo() {
            HardPromo.this.promoListObservable
            .concatMap(RxBridge::randomPromoFor)
            .subscribe(RxBridge::publishPromo, HardPromo::logError);
        }

        static Observable<Promo> randomPromoFor(List<Promo> promoList) {
            // take(1) keeps only the first random integer, which is used as the list index; for
            // example, with three promos an emitted 2 selects the third.
            return Rx.randomIntObservable(promoList.size())
                .take(1)
                .map(promoList::get);
        }

        static void publishPromo(Promo promo) {
            promoSubject.onNext(promo);
        }
    }
}
