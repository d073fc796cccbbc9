/*
 * Names each screen, dialog and list row that ModeHelper.getLayout resolves to a day or night
 * layout. Every constant here has a case there, so a new constant added without one makes
 * getLayout return 0.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

public enum LayoutEnum {
    LOGIN_ACTIVITY,
    LANGUAGE_CHOOSE_ACTIVITY,
    FORGOTTEN_PASSWORD_ACTIVITY,
    REGISTER_ACTIVITY,
    SPLASH_SCREEN_ACTIVITY,

    MAIN_ACTIVITY,
    HOME,

    LEARN_NEW_WORDS,
    TRAIN_YOUR_PRONUNCIATION,
    TEST_YOUR_KNOWLEDGE,
    TEST_PASSED,
    TEST_FAILED,

    SET_WORDS_CATEGORY,
    SET_WORDS_LIBRARY,
    SET_WORDS_MY_LIBRARY,
    SET_WORDS_GROUP,
    SET_WORDS_WORD,

    SETTINGS,
    NOTIFICATIONS,
    APPLICATION_MODE,
    CHANGE_EMAIL,
    CHANGE_PASSWORD,
    CHANGE_USERNAME,
    CHANGE_AVATAR,
    BUY_LANGUAGE,
    HOW_TO,
    LEGACY,
    SOUND_BETWEEN_WORDS,


    // buy qr code
    BUY_QR_CODE,

    // list items
    LIST_ITEM_SETTINGS,
    LIST_ITEM_LEGACY,

    // loading
    LOADING,
}
