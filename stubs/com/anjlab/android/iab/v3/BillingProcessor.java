/*
 * Stand-in for the anjlab in-app billing library's BillingProcessor (no Google Play, no licence
 * key: the key is ignored). It lists products from a fixed price table, but answers every purchase
 * unpaid through onBillingError (code 1, user cancelled). Only test code may set `paidForTests`,
 * which makes purchases of listed products report paid (onProductPurchased) until consumed.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingProcessor {

    public static boolean paidForTests;

    private static final Map<String, Double> PRICES = new HashMap<>();
    private static final Set<String> owned = new HashSet<>();

    static {
        PRICES.put("language_full", 4.99);
        PRICES.put("language_promo_1", 3.74);
        PRICES.put("language_promo_2", 2.49);
        PRICES.put("qr_code_full", 1.99);
        for (int discount = 10; discount < 100; discount += 10) {
            PRICES.put("qr_code_" + discount, Math.round(1.99 * (100 - discount)) / 100.0);
        }
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        Double price = PRICES.get(productId);
        return price == null ? null : new SkuDetails(price);
    }

    public void purchase(Activity activity, String productId) {
        if (!paidForTests || !PRICES.containsKey(productId)) {
            handler.onBillingError(1, new Exception("Purchase of " + productId + " not paid"));
            return;
        }
        synchronized (owned) {
            owned.add(productId);
        }
        handler.onProductPurchased(productId, new TransactionDetails());
    }

    public boolean consumePurchase(String productId) {
        synchronized (owned) {
            return owned.remove(productId);
        }
    }

    // No purchase flow activity is ever started, so no result is ours.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);
    }
}
