/*
 * Stand-in for the anjlab in-app billing library's SkuDetails (not rebuilt here).
 */
package com.anjlab.android.iab.v3;

import java.util.Locale;

public class SkuDetails {

    public final Double priceValue;
    public final String priceText;

    public SkuDetails(Double priceValue) {
        this.priceValue = priceValue;
        this.priceText = String.format(Locale.US, "$%.2f", priceValue);
    }
}
