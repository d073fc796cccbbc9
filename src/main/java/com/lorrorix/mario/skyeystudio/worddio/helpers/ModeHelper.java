/*
 * Chooses layout resources for day or night display. getLayout maps each LayoutEnum value to its
 * normal or _night resource by calling isNightMode. isNightMode reads the stored application mode
 * setting and, when that setting is automatic, the current hour. Every isNightMode call also
 * writes the resolved mode to WApp.inst.currentAppMode, so each layout lookup refreshes that
 * shared field as a side effect.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;

import org.joda.time.DateTime;

public class ModeHelper {

    /**
     * isNightMode is evaluated again on every call. In automatic mode, a screen inflated after the
     * clock crosses a boundary hour therefore gets the other variant.
     */
    public static int getLayout(LayoutEnum layout) {
        switch (layout) {
            case LOGIN_ACTIVITY:
                return isNightMode() ? R.layout.activity_login_night : R.layout.activity_login;
            case FORGOTTEN_PASSWORD_ACTIVITY:
                return isNightMode() ? R.layout.activity_forgotten_password_night : R.layout.activity_forgotten_password;
            case REGISTER_ACTIVITY:
                return isNightMode() ? R.layout.activity_register_night : R.layout.activity_register;
            case LANGUAGE_CHOOSE_ACTIVITY:
                return isNightMode() ? R.layout.activity_language_choose_night : R.layout.activity_language_choose;
            case MAIN_ACTIVITY:
                return isNightMode() ? R.layout.activity_main_night : R.layout.activity_main;
            case SPLASH_SCREEN_ACTIVITY:
                return isNightMode() ? R.layout.activity_splash_screen_night : R.layout.activity_splash_screen;
            case HOME:
                return isNightMode() ? R.layout.fragment_home_night : R.layout.fragment_home;
            case LEARN_NEW_WORDS:
                return isNightMode() ? R.layout.fragment_learn_new_words_night : R.layout.fragment_learn_new_words;
            case TRAIN_YOUR_PRONUNCIATION:
                return isNightMode() ? R.layout.fragment_train_pronounciation_night : R.layout.fragment_train_pronounciation;
            case TEST_YOUR_KNOWLEDGE:
                return isNightMode() ? R.layout.fragment_test_knowledge_night : R.layout.fragment_test_knowledge;
            case TEST_FAILED:
                return isNightMode() ? R.layout.test_failed_night : R.layout.test_failed;
            case TEST_PASSED:
                return isNightMode() ? R.layout.test_passed_night : R.layout.test_passed;
            case SET_WORDS_CATEGORY:
                return isNightMode() ? R.layout.fragment_set_words_categories_night : R.layout.fragment_set_words_categories;
            case SET_WORDS_LIBRARY:
                return isNightMode() ? R.layout.fragment_set_words_by_library_night : R.layout.fragment_set_words_by_library;
            case SET_WORDS_MY_LIBRARY:
                return isNightMode() ? R.layout.fragment_set_words_my_libraries_night : R.layout.fragment_set_words_my_libraries;
            case SET_WORDS_GROUP:
                return isNightMode() ? R.layout.fragment_set_words_by_group_night : R.layout.fragment_set_words_by_group;
            case SET_WORDS_WORD:
                return isNightMode() ? R.layout.fragment_set_words_by_word_night : R.layout.fragment_set_words_by_word;
            case SETTINGS:
                return isNightMode() ? R.layout.fragment_settings_night : R.layout.fragment_settings;
            case BUY_LANGUAGE:
                return isNightMode() ? R.layout.fragment_buy_language_night : R.layout.fragment_buy_language;
            case NOTIFICATIONS:
                return isNightMode() ? R.layout.fragment_notification_settings_night : R.layout.fragment_notification_settings;
            case APPLICATION_MODE:
                return isNightMode() ? R.layout.fragment_application_mode_night : R.layout.fragment_application_mode;
            case CHANGE_EMAIL:
                return isNightMode() ? R.layout.fragment_change_email_night : R.layout.fragment_change_email;
            case CHANGE_PASSWORD:
                return isNightMode() ? R.layout.fragment_change_password_night : R.layout.fragment_change_password;
            case CHANGE_USERNAME:
                return isNightMode() ? R.layout.fragment_change_username_night : R.layout.fragment_change_username;
            case CHANGE_AVATAR:
                return isNightMode() ? R.layout.fragment_change_avatar_night : R.layout.fragment_change_avatar;
            case HOW_TO:
                return isNightMode() ? R.layout.fragment_how_to_night : R.layout.fragment_how_to;
            case LEGACY:
                return isNightMode() ? R.layout.fragment_legacy_night : R.layout.fragment_legacy;
            case LIST_ITEM_SETTINGS:
                return isNightMode() ? R.layout.list_item_settings_night : R.layout.list_item_settings;
            case LIST_ITEM_LEGACY:
                return isNightMode() ? R.layout.list_item_legacy_night : R.layout.list_item_legacy;
            case LOADING:
                return isNightMode() ? R.layout.dialog_loading_night : R.layout.dialog_loading;
            case SOUND_BETWEEN_WORDS:
                return isNightMode() ? R.layout.dialog_choose_sound_night : R.layout.dialog_choose_sound;
            case BUY_QR_CODE:
                return isNightMode() ? R.layout.dialog_buy_qr_code_night : R.layout.dialog_buy_qr_code;
            // 0 is not a layout id, so a constant that reaches this branch yields no usable
            // resource for inflation.
            default:
                return 0;
        }
    }

    public static boolean isNightMode() {
        // The setting must be stored as an Integer: the cast fails on any other type, and the
        // unboxing in the next comparison fails on null.
        Integer applicationMode = (Integer) AppSettings.getSetting(AppSettings.Settings.APPLICATION_MODE);
        // 0 = automatic by time of day, 1 = day, 2 = night
        if(applicationMode != 0){
            // A stored mode is copied to the shared field unchanged, and only 2 reads as night
            // here. For example, a stored 3 would be saved as 3 and treated as day.
            WApp.inst.currentAppMode = applicationMode;
            return applicationMode == 2;
        }
        // Automatic mode builds today's 07:00 and 22:00 boundaries from the current moment in
        // Joda's default time zone.
        DateTime now = DateTime.now();
        DateTime modeDayStart = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 7, 0, 0);
        DateTime modeNightStart = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 22, 0, 0);
        // Minutes and seconds are dropped, so the comparison below works on whole hours only.
        DateTime currentDateTime = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), now.getHourOfDay(), 0, 0);

        // Both comparisons are strict, so day lasts only from 08:00 to 21:59. At 07:45 the value
        // becomes 07:00, which is not after the 07:00 start, so the result is night. At 08:10 it
        // becomes 08:00, which is after the start and before 22:00, so the result is day. At 22:05
        // it becomes 22:00, which is not before the end, so the result is night.
        boolean nightMode = currentDateTime.isAfter(modeDayStart) && currentDateTime.isBefore(modeNightStart) ? false : true;
        // Automatic mode stores the resolved 1 or 2, so after any call to this method
        // currentAppMode is nonzero.
        WApp.inst.currentAppMode = nightMode ? 2 : 1;
        return nightMode;
    }
}
