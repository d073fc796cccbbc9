/*
 * Holds shared promo code constants: two request codes, type strings for QR and language codes,
 * and three status strings.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

public class PromoCodes {
    public static int QR_REQUEST = 1;
    public static int LANGUAGE_REQUEST = 2;

    public static String TYPE_QR = "qr";
    public static String TYPE_LANGUAGE = "languages";

    public static String STATUS_ACTIVE = "active";
    public static String STATUS_EXPIRED = "expired";
    public static String STATUS_INVALID = "invalid";
}
