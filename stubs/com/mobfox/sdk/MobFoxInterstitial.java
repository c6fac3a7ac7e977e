// Stands in for the MobFox ad network's interstitial: loads one full-screen ad for an inventory
// hash and shows it in a dialog (one solid colour with the word "Ad") until the user closes it.
// Callbacks run on the main thread.
package com.mobfox.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxInterstitial {

    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialFailed(String reason);

        void onInterstitialShown();

        void onInterstitialClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String inventoryHash;
    private Listener listener;
    private boolean loaded;

    public MobFoxInterstitial(Context context, String inventoryHash) {
        this.context = context;
        this.inventoryHash = inventoryHash;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) {
                    listener.onInterstitialFailed("no inventory hash");
                    return;
                }
                loaded = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    /**
     * Shows the loaded ad once; the next show needs a new load.
     */
    public void show() {
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialFailed("no ad loaded");
                }
            });
            return;
        }
        loaded = false;
        TextView ad = new TextView(context);
        ad.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setText("Ad");
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onInterstitialClosed();
            }
        });
        dialog.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialShown();
            }
        });
    }

    /**
     * Drops any pending load.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
