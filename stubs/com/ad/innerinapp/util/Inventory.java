/*
 * Stand-in for the store billing library's Inventory: the items the user owns, by SKU, as the
 * store answered an inventory query.
 */
package com.ad.innerinapp.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    /**
     * Null when the item is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
