/*
 * Holds the integer codes that identify each kind of server request, from logging in and
 * registering to buying languages and validating promo codes.
 */
package com.lorrorix.mario.skyeystudio.worddio.communication;

public class MessageType {

    /**
     * Protected, so only classes in this package or subclasses can use them; each value here is
     * distinct.
     */
    protected static final int LOG_IN = 0;
    protected static final int PASSWORD_RECOVERY = 2;
    protected static final int GET_AVAILABLE_LANGUAGES = 3;
    protected static final int REGISTER = 4;
    protected static final int LEGACY = 5;
    protected static final int CHANGE_EMAIL = 6;
    protected static final int CHANGE_PASS = 7;
    protected static final int CHANGE_USERNAME = 8;
    protected static final int GET_WORDS = 9;
    protected static final int CHANGE_NATIVE_LANGUAGE = 10;
    protected static final int CHANGE_TARGET_LANGUAGE = 11;
    protected static final int USER_BOUGHT_LANGUAGES = 12;
    protected static final int GET_USER_LIBRARY = 13;
    protected static final int BUY_LANGUAGE = 14;
    protected static final int GET_WORDS_COUNT = 15;
    protected static final int BUY_QR_CODE = 16;
    protected static final int VALIDATE_PROMO_QR = 17;
    protected static final int VALIDATE_PROMO_LANGUAGE = 18;
    protected static final int CONSUME_PROMO_CODE = 19;
    protected static final int SOCIAL_LOGIN = 20;
    protected static final int SOCIAL_REGISTER = 21;

}
