/*
 * Wraps Android and Java operations as RxJava 1 observables so callers can chain them: an endless
 * random-number stream, click and touch events of a view, aspect ratios, an HTTP GET that yields
 * the status code, asset reads, and metadata of videos stored as raw resources. Blocking work is
 * moved to the io scheduler with subscribeOn. The view observables run on whichever thread
 * subscribes, so that must be the UI thread. The media helpers feed getRawURI into extractMetaData
 * and then parse the string. Nothing runs until an observable is subscribed to.
 */
package com.ad.hardpromo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Rx {

    /**
     * Emits Integer.MAX_VALUE values, each in [0, maxValue), all from one shared Random, on the
     * computation scheduler; a maxValue of zero or less makes nextInt throw, which ends the stream
     * with onError.
     */
    public static Observable<Integer> randomIntObservable(int maxValue){
        Observable<Random> randomObservable = Observable.just(new Random());

        return randomObservable.subscribeOn(Schedulers.computation())
                .concatMap(rd -> Observable.range(0, Integer.MAX_VALUE).map(
                        integer -> rd.nextInt(maxValue)
                ));
    }

    /**
     * Emits null on every click and never completes; subscribing replaces any click listener the
     * view already had.
     */
    public static Observable<Void> viewClickAsObservable(final Activity activity, final int viewResourceId){
        return Observable.create(
                viewClickAsObservableOnSubscribe(activity, viewResourceId)
        );
    }

    // The view is looked up when the observable is subscribed to
    private static Observable.OnSubscribe<Void> viewClickAsObservableOnSubscribe(final Activity activity, final int viewResourceId){
        return subscriber ->
                activity.findViewById(viewResourceId).setOnClickListener(
                        (View v) ->
                                subscriber.onNext(null)
                );
    }

    /**
     * The listener returns true, so it consumes every touch event and each down, move and up emits
     * its own null item.
     */
    public static Observable<Void> viewTouchAsObservable(final Activity activity, final int viewResourceId){
        return Observable.create(
                viewTouchOnSubscribe(activity, viewResourceId)
        );
    }

    // The view is looked up when the observable is subscribed to
    private static Observable.OnSubscribe<Void> viewTouchOnSubscribe(final Activity activity, final int viewResourceId){
        return subscriber ->
                activity.findViewById(viewResourceId).setOnTouchListener(
                        (v, event) -> {
                            // Emits null, since the touch event itself is not passed on.
                            subscriber.onNext(null);
                            return true;
                        }
                );
    }

    static class Bitmap {
        static Observable<Float> getRatio(android.graphics.Bitmap bitmap){
            // Float division gives width over height, e.g. 1920 by 1080 gives about 1.778; a
            // height of zero gives Infinity or NaN instead of an error.
            return Observable.fromCallable(() -> bitmap.getWidth() / (float) bitmap.getHeight());
        }
    }

    static class Network {

        private final static String TAG = "SSDLOG-RxNetwork";

        @SuppressWarnings("unused")
        public static Observable<Integer> GET(String urlAddress) {
            return Utils.string2URL(urlAddress).flatMap(new Func1<URL, Observable<Integer>>() {
                @Override
                public Observable<Integer> call(URL url) {
                    return GET(url);
                }
            });
        }

        /**
         * Emits exactly one HTTP status code and then completes, on the io scheduler; a 404 or 500
         * is still emitted as a value, and only an IOException becomes onError.
         */
        public static Observable<Integer> GET(final URL url){
            return Observable.create(
                    new Observable.OnSubscribe<Integer>() {

                        @Override
                        public void call(Subscriber<? super Integer> subscriber) {
                            HttpURLConnection urlConnection = null;
                            try {
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setReadTimeout(10000 /* milliseconds */);
                                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                                urlConnection.setRequestMethod("GET");
                                urlConnection.setDoInput(true);
                                // getResponseCode would also connect on its own; the call makes
                                // the connect and timeout order explicit.
                                urlConnection.connect();
                                final int response = urlConnection.getResponseCode();

                                Logger.d(TAG, "The response is: " + response);
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                            catch (IOException e) {
                                subscriber.onError(e);
                            }
                            finally {
                                // Runs on success and on failure, so the connection is released
                                // whether or not onError was sent.
                                if (urlConnection != null)
                                    urlConnection.disconnect();
                            }
                        }
                    }
            ).subscribeOn(Schedulers.io());
        }

        static class Utils {
            static Observable<URL> string2URL(String urlString){
                return Observable.fromCallable(
                        () ->new URL(urlString)
                );
            }
        }
    }

    static class Assets {

        public static Observable<android.graphics.Bitmap> getBitmap(Activity activity, String assetsName){
            // BitmapFactory.decodeStream returns null for data it cannot decode, so a subscriber
            // can receive a null bitmap instead of an error.
            return Observable.fromCallable(() -> AssetsUtils.getFileInputStream(activity, assetsName))
                    .map(BitmapFactory::decodeStream)
                    .subscribeOn(Schedulers.io());
        }

        /**
         * The whole file is read as one string on the io scheduler.
         */
        public static Observable<String> getFileContent(Activity activity, String fileName){
            return Observable.fromCallable(
                    () -> AssetsUtils.getAllFileData(activity, fileName)
            ).subscribeOn(Schedulers.io());
        }

    }

    static class MediaPlayer {

        @SuppressWarnings("unused")
        static Observable<String> extractMetaData(Activity activity, String rawFileName, int key){
            // A new MediaMetadataRetriever is made per subscription, and its data source is set in
            // doOnNext before map reads the key; extractMetadata gives null for a missing key.
            return getRawURI(activity, rawFileName)
                    .concatMap(uri ->
                            Observable.just(new MediaMetadataRetriever())
                            .doOnNext(retriever -> retriever.setDataSource(activity, uri))
                            .map(retriever -> retriever.extractMetadata(key))
                    ).subscribeOn(Schedulers.io());
        }

        static Observable<Integer> getDuration(Activity activity, String rawFileName){
            // Integer.parseInt fails with NumberFormatException when the key is missing, so such a
            // file ends the stream with onError.
            return extractMetaData(activity, rawFileName, MediaMetadataRetriever.METADATA_KEY_DURATION)
                    .map(Integer::parseInt);
        }

        static Observable<Integer> getHeight(Activity activity, String rawFileName){
            return extractMetaData(activity, rawFileName, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    .map(Integer::parseInt);
        }

        static Observable<Float> getRatio(Activity activity, String rawFileName){
            // Zips two separate extractions, each with its own retriever and subscription, e.g.
            // width 1280 and height 720 give 1.778.
            return Observable.zip(
                    getWidth(activity, rawFileName),
                    getHeight(activity, rawFileName),
                    (width, height) -> width / (float) height
            );
        }

        static Observable<Uri> getRawURI(Activity activity, String rawFileName){
            return Observable.just(rawFileName)
                    .map(str -> str.replace(".mp4", ""))
                    .map(str -> "android.resource://" + activity.getPackageName() + "/" + "raw" + "/" + str)
                    .map(Uri::parse);
        }

        static Observable<Integer> getWidth(Activity activity, String rawFileName){
            return extractMetaData(activity, rawFileName, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    .map(Integer::parseInt);
        }

        @SuppressWarnings({"unused", "UnnecessaryFullyQualifiedName"})
        static Observable<Boolean> videoExist(Activity activity, String videoName){
            // getIdentifier returns 0 when no raw resource has that name, which maps to false.
            return Observable.just(videoName)
                    .map(
                            str -> str.replace(".mp4", "")
                    ).map(
                            str -> activity.getResources().getIdentifier(
                                    str.replace(".mp4", ""),
                                    "raw",
                                    activity.getPackageName())
                    ).map(
                            integer -> integer != 0
                    );
        }
    }

    @SuppressWarnings("UnnecessaryFullyQualifiedName")
    static class Debug {

        private static final String TAG = "Rx";

        /**
         * Logs the current thread name, which shows on which scheduler a chain step runs.
         */
        static void logThread(){
            Logger.w(TAG, "[" + Thread.currentThread().getName() + "]");
        }

        @SuppressWarnings({"SameParameterValue", "unused"})
        static void logThread(String customMsg){
            Logger.w(TAG, "[" + Thread.currentThread().getName() + "] " + customMsg);
        }
    }

}
