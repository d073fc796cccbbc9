/*
 * Sits between the billing processor and the rest of the app. initalize must run before any
 * lookup, purchase or consume; until then those calls give null, false or an error callback.
 * destroy releases the processor, so a later initalize makes a new one. A purchase stores its
 * IPay, and the handler callbacks below hand the result to it once.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.Locale;

/**
 * Wraps the billing processor. A product's id is its BillingEnum name in lower case. The result
 * of a purchase goes to the IPay that asked for it. No licence key is set.
 */
public class BillingHelper implements BillingProcessor.IBillingHandler {

    /**
     * Code passed to IPay.error when buyProduct finds no processor or no product.
     */
    private static final int BILLING_UNAVAILABLE = 3;

    private BillingProcessor processor;
    private IPay payCallback;

    /**
     * A second call keeps the existing processor, so the first activity passed stays the one it
     * was built with.
     */
    public void initalize(Activity activity) {
        if (processor == null) {
            processor = new BillingProcessor(activity, null, this);
        }
    }

    public void destroy() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return processor != null && processor.handleActivityResult(requestCode, resultCode, data);
    }

    public SkuDetails getProduct(BillingEnum product) {
        if (processor == null || product == null) {
            return null;
        }
        return processor.getPurchaseListingDetails(getProductId(product));
    }

    public void buyProduct(Activity activity, IPay callback, BillingEnum product) {
        if (processor == null || product == null) {
            callback.error(BILLING_UNAVAILABLE, new IllegalStateException("Billing is not available"));
            return;
        }
        // Only one pending callback is kept: a second buyProduct before the first result replaces
        // it, and the first caller hears nothing.
        payCallback = callback;
        processor.purchase(activity, getProductId(product));
    }

    public boolean consumeProduct(BillingEnum product) {
        return processor != null && processor.consumePurchase(getProductId(product));
    }

    private static String getProductId(BillingEnum product) {
        return product.name().toLowerCase(Locale.US);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The callback is cleared before it is called, so it gets at most one result, even if it
        // starts another purchase.
        IPay callback = payCallback;
        payCallback = null;
        if (callback != null) {
            // The id maps back by upper-casing, e.g. language_full becomes LANGUAGE_FULL; an id
            // with no matching constant makes valueOf throw.
            callback.payment(BillingEnum.valueOf(productId.toUpperCase(Locale.US)));
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        IPay callback = payCallback;
        payCallback = null;
        if (callback != null) {
            callback.error(errorCode, error);
        }
    }

    public interface IPay {
        void payment(BillingEnum product);

        void error(int errorCode, Throwable error);
    }
}
