// Stands in for the Vungle Publisher SDK's entry point (com.vungle.publisher.VunglePub): one
// process-wide instance that fetches one video ad at a time and plays it. Nothing is shown on
// screen; playing a video reports its start and a complete view. Events go to the registered
// listeners on the main thread.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    /**
     * Fetching an ad takes this long (main-looper time), after init and after each play.
     */
    static final long FETCH_MILLIS = 5_000;

    private static final VunglePub instance = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> eventListeners = new ArrayList<>();
    private boolean adPlayable;

    private final Runnable fetchAd = new Runnable() {
        @Override
        public void run() {
            adPlayable = true;
            for (EventListener listener : listeners()) {
                listener.onAdPlayableChanged(true);
            }
        }
    };

    public static VunglePub getInstance() {
        return instance;
    }

    /**
     * Starts fetching the first ad.
     */
    public void init(Context context, String appId) {
        // The context and the app id are never used here, whereas the real SDK uses the app id to
        // fetch ads for that app; this fetch is only a fixed delay on the main looper, with no
        // network.
        adPlayable = false;
        handler.removeCallbacks(fetchAd);
        handler.postDelayed(fetchAd, FETCH_MILLIS);
    }

    public void setEventListeners(EventListener... listeners) {
        eventListeners.clear();
        eventListeners.addAll(Arrays.asList(listeners));
    }

    public void clearEventListeners() {
        eventListeners.clear();
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    /**
     * Plays the fetched ad to the end, then fetches the next one. With nothing fetched it reports
     * the ad unavailable.
     */
    public void playAd() {
        if (!adPlayable) {
            post(new Event() {
                @Override
                void send(EventListener listener) {
                    listener.onAdUnavailable("no ad fetched");
                }
            });
            return;
        }
        adPlayable = false;
        post(new Event() {
            @Override
            void send(EventListener listener) {
                listener.onAdPlayableChanged(false);
                listener.onAdStart();
            }
        });
        post(new Event() {
            @Override
            void send(EventListener listener) {
                // This always reports a complete view with no call-to-action click; the real SDK
                // reports what the viewer actually did.
                listener.onAdEnd(true, false);
            }
        });
        handler.postDelayed(fetchAd, FETCH_MILLIS);
    }

    /**
     * The stand-in plays no media, so there is nothing to pause or resume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    private List<EventListener> listeners() {
        return new ArrayList<>(eventListeners);
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    event.send(listener);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void send(EventListener listener);
    }
}
