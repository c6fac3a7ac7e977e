/*
 * Connects the remove-ads purchase flow to the activity lifecycle. onCreate builds an Iab from the
 * inherited activity and keysJson and registers it with Event, onActivityResult forwards results
 * to it, and onDestroy disposes it.
 */
package com.ad.innerinapp;

import android.content.Intent;
import android.os.Bundle;

import com.ad.wrapper.Wrapper;
import com.ssd.events.Event;
import com.ssd.utils.Logger;

import java.util.Map;

import org.json.JSONException;

import rx.subjects.PublishSubject;

/**
 * Module of the remove-ads purchase. It builds the Iab from the AutoInappID and AutoInappApiKey
 * keys and registers it with Event, so the game's remove-ads calls reach it.
 */
public class InnerInapp extends Wrapper {
    private static final String TAG = "SSDLOG-InnerInapp";

    /**
     * Purchase events of Iab, such as {"buy_no_ads": ""} after the remove-ads purchase.
     */
    public static PublishSubject<Map<String, Object>> events = PublishSubject.create();

    private Iab iab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without the keys no Iab is built and the remove-ads calls do nothing.
        try {
            // If construction throws, iab stays null and Event is never given a listener; the null
            // checks below rely on that.
            iab = new Iab(activity, keysJson);
            Event.setInnerInappAppListener(iab);
        } catch (NullPointerException | JSONException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iab != null) {
            iab.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (iab != null) {
            iab.dispose();
        }
    }
}
