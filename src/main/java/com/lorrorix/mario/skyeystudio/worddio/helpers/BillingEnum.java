/*
 * Lists the purchasable billing items: full language access, two language promos, and QR code
 * options from a full one down through ten numbered tiers.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

public enum BillingEnum {
    LANGUAGE_FULL,
    LANGUAGE_PROMO_1,
    LANGUAGE_PROMO_2,

    QR_CODE_FULL,
    QR_CODE_10,
    QR_CODE_20,
    QR_CODE_30,
    QR_CODE_40,
    QR_CODE_50,
    QR_CODE_60,
    QR_CODE_70,
    QR_CODE_80,
    QR_CODE_90,
    QR_CODE_100,

}
