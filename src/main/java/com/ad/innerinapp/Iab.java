/*
 * Runs Google Play in-app billing for one "no ads" product whose SKU and public key come from a
 * JSON config. The constructor starts the helper's asynchronous setup. On success that setup
 * registers a receiver for purchase updates, queries the inventory and marks billing as available.
 * An owned purchase, found by the inventory query or by a finished purchase flow, switches ads off
 * through AdInstance. The host must forward activity results to handleActivityResult and call
 * dispose when it is done.
 */
package com.ad.innerinapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;

import com.ad.innerinapp.util.IabBroadcastReceiver;
import com.ad.innerinapp.util.IabHelper;
import com.ad.innerinapp.util.IabResult;
import com.ad.innerinapp.util.Inventory;
import com.ad.innerinapp.util.Purchase;
import com.ad.wrapper.AdInstance;
import com.ssd.events.InnerInappAppListener;
import com.ssd.events.InnerInappListener;
import com.ssd.utils.Logger;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class Iab implements IabBroadcastReceiver.IabBroadcastListener, InnerInappAppListener {

    private final static String TAG = "SSDLOG-Iab";

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    /**
     * Set to null by dispose; every callback checks for null first, since the async calls can
     * finish after dispose.
     */
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    // Does the user have no ads upgrade?
    private boolean isAdDisabled = false;

    /**
     * Used as the context for the helper, the receiver, the ad switch and the alert dialog.
     */
    private Activity activity;

    private final String SKU_AD_DISABLE;

    private InnerInappListener innerInappListener;

    // Is billing service available on device and enabled.
    private boolean isBillingServiceAvailable;

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Logger.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Logger.d(TAG, "Query inventory was successful.");

            // Returns null when the user does not own the SKU, which leaves ads enabled.
            Purchase adPurchase = inventory.getPurchase(SKU_AD_DISABLE);
            isAdDisabled = (adPurchase != null && verifyDeveloperPayload(adPurchase));
            if(isAdDisabled)
                AdInstance.getInstance(activity).disableAd(null);

            Logger.d(TAG, "Ad Disabled " + isAdDisabled);
            Logger.d(TAG, "Initial inventory query finished");
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Logger.w(TAG, "Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Logger.w(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Logger.i(TAG, "Purchase successful.");

            // Only this SKU is handled; any other purchase is logged as successful and then
            // ignored.
            if (purchase.getSku().equals(SKU_AD_DISABLE)) {
                AdInstance.getInstance(activity).disableAd(null);
                if(innerInappListener != null)
                    innerInappListener.onInnerInAppSucces();
                // Publishes a "buy_no_ads" event with an empty value so other parts can react to
                // the purchase.
                InnerInapp.events.onNext(Collections.singletonMap("buy_no_ads", ""));
                // bought the no ads upgrade!
                Logger.i(TAG, "Purchase is no Ads upgrade. Congratulating user.");
                alert("Thank you for upgrading to no ads!");
                isAdDisabled = true;
            }
        }
    };

    private boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    private void alert(String message) {
        // Shows a one-button dialog with no click action; the activity must still be showing or
        // the dialog cannot be displayed.
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Logger.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    public Iab(Activity activity, JSONObject config) throws NullPointerException, JSONException {
        // getString throws JSONException if "AutoInappID" or "AutoInappApiKey" is missing, so no
        // helper is created then.
        SKU_AD_DISABLE = config.getString("AutoInappID");
        this.activity = activity;

        createIABHelper(config.getString("AutoInappApiKey"));
    }

    private void createIABHelper(String base64EncodedPublicKey)
    {
        Logger.i(TAG, "Activity context class: " + activity.getClass());
        Logger.i(TAG, "SKU_AD_DISABLE: " + SKU_AD_DISABLE);
        Logger.i(TAG, "base64EncodedPublicKey: " + base64EncodedPublicKey);

        // Create the helper, passing it our context and the public key to verify signatures with
        Logger.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Logger.d(TAG, "Starting setup.");
        // The listener is called later, after setup, so the fields it sets stay at their defaults
        // until then.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logger.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Logger.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases once the helper is set up.
                mBroadcastReceiver = new IabBroadcastReceiver(Iab.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered only after setup succeeds, which is why dispose only unregisters when
                // billing is available.
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
                // Set even when the inventory query could not start, so a purchase can still be
                // launched.
                isBillingServiceAvailable = true;
            }
        });
    }

    public void dispose() {

        // Before setup succeeds there is neither a registered receiver nor a running helper to
        // release.
        if(!isBillingServiceAvailable)
            return;

        try {
            if (mBroadcastReceiver != null)
                activity.unregisterReceiver(mBroadcastReceiver);
            Logger.d(TAG, "Destroying helper.");
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);


        // Called for every activity result, including ones with other request codes, before
        // checking whether the helper handles it.
        if(innerInappListener != null)
            innerInappListener.onInnerInAppClosed();
        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Logger.i(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Logger.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Re-queries the inventory so a purchase made elsewhere turns ads off through the same
            // listener.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void setInnerInAppListener(InnerInappListener innerInAppListener) {
        // A null argument is ignored, so a listener once set cannot be cleared this way.
        if(innerInAppListener != null)
            this.innerInappListener = innerInAppListener;
    }

    @Override
    public void showAutoInApp() {
        if(!isBillingServiceAvailable)
            Logger.w(TAG, "Billing service unavailable on device.");

        // Does nothing until setup has succeeded and while dispose has not cleared the helper.
        if (mHelper != null && isBillingServiceAvailable) {
            Logger.d(TAG, "Remove Ads button clicked; launching purchase flow for upgrade.");

            // launch the purchase UI flow.
            // We will be notified of completion via mPurchaseFinishedListener

            try {
                // The result comes back through handleActivityResult with RC_REQUEST and ends in
                // mPurchaseFinishedListener; the developer payload is empty.
                mHelper.launchPurchaseFlow(activity, SKU_AD_DISABLE, RC_REQUEST,
                        mPurchaseFinishedListener, "");

                // Called only when the flow started without an exception; another running async
                // operation skips it.
                if(innerInappListener != null)
                    innerInappListener.onInnerInAppShow();
            } catch (IabHelper.IabAsyncInProgressException e) {
                Logger.e(TAG, "Error launching purchase flow. Another async operation in progress.");
            }
        }
    }
}
