// Stands in for the MobFox ad network's banner: a view that loads an ad for an inventory hash and
// reports the result and clicks. The ad is one solid colour with the word "Ad". Callbacks run on
// the main thread.
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MobFoxBanner extends TextView {

    public interface Listener {
        void onBannerLoaded();

        void onBannerFailed(String reason);

        void onBannerClicked();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String inventoryHash;
    private Listener listener;

    public MobFoxBanner(Context context, String inventoryHash) {
        super(context);
        this.inventoryHash = inventoryHash;
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerClicked();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fills the view with an ad. Without an inventory hash there is nothing to fill it with.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) {
                    listener.onBannerFailed("no inventory hash");
                    return;
                }
                setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
                setTextColor(Color.WHITE);
                setText("Ad");
                listener.onBannerLoaded();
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
