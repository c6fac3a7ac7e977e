/*
 * Stand-in for the store billing library's IabHelper (the device's billing service is not part of
 * this project). Setup always succeeds. The store answers unpaid: an inventory owns nothing and a
 * purchase flow ends in failure, unless a test has marked the item bought with markBought. The
 * purchase flow starts the store's purchase screen for a result; that result, handed back through
 * handleActivityResult, ends the flow. Setup and inventory answers come on the main thread.
 */
package com.ad.innerinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ssd.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    private static final String TAG = "SSDLOG-IabHelper";

    /**
     * Items the store holds as paid for. Only tests add to it, through markBought.
     */
    private static final Set<String> boughtSkus = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private String asyncOperation;
    private int purchaseRequestCode;
    private String purchaseSku;
    private String purchasePayload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * For tests only: the store takes the item as bought, so inventories own it and its purchase
     * flow succeeds.
     */
    public static void markBought(String sku) {
        boughtSkus.add(sku);
    }

    /**
     * Nothing is signed by this stand-in, so the public key is not used.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        handler.post(() -> {
            Inventory inventory = new Inventory();
            for (String sku : boughtSkus) {
                inventory.addPurchase(new Purchase(sku, ""));
            }
            flagEndAsync();
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchasePayload = extraData;
        purchaseListener = listener;
        logDebug("Launching purchase screen for " + sku);
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /**
     * Ends the pending purchase flow when the result is for it: it succeeds only if the screen
     * returned OK and the item is bought.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_OK && boughtSkus.contains(purchaseSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseSku, purchasePayload));
        } else {
            logDebug("Purchase of " + purchaseSku + " not paid");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid"), null);
        }
        return true;
    }

    /**
     * Drops the pending purchase flow, so a late result is not handled.
     */
    public void disposeWhenFinished() {
        purchaseListener = null;
        flagEndAsync();
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Logger.d(TAG, msg);
        }
    }
}
