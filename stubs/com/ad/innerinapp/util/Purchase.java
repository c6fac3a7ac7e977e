/*
 * Stand-in for the store billing library's Purchase: one bought item and the developer payload
 * given when its purchase flow was launched.
 */
package com.ad.innerinapp.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + mSku + ")";
    }
}
