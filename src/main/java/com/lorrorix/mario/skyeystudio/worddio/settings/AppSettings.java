/*
 * Gives a single, enum-keyed entry point to the persisted preferences held by the application's
 * SharedPreffs instance. setSetting picks the matching typed save method and casts the value to
 * that type, while getSetting returns the stored value boxed as Object, leaving the caller to cast
 * it back. Each Settings constant maps to exactly one save and one get method, and both switches
 * must be extended together when a constant is added.
 */
package com.lorrorix.mario.skyeystudio.worddio.settings;

import com.lorrorix.mario.skyeystudio.worddio.WApp;

public class AppSettings {

    public enum Settings {
        PLAY_SOUND, PLAY_MODE, PLAY_FIRST_LANGUAGE, PLAY_TIME_BETWEEN,
        PLAY_REPEAT_TIMES, NOTIFICATION, NOTIFICATION_TIME, APPLICATION_MODE, CURRENT_TEST_ID,
        FEEDBACK, HOW_TO
    }

    /**
     * Value types must match the case: Integer for PLAY_SOUND, PLAY_FIRST_LANGUAGE,
     * PLAY_TIME_BETWEEN, PLAY_REPEAT_TIMES, APPLICATION_MODE and CURRENT_TEST_ID; Boolean for
     * PLAY_MODE, NOTIFICATION, FEEDBACK and HOW_TO; String for NOTIFICATION_TIME. Passing an
     * Integer for PLAY_MODE throws ClassCastException, and a null for an int or boolean case
     * throws NullPointerException on unboxing.
     */
    public static void setSetting(Settings tag, Object value) {
        try{
            WApp app = WApp.getInstance();
            SharedPreffs p = app.preffs;

            switch (tag) {
                case PLAY_SOUND: p.saveSound((int) value);
                    break;
                case PLAY_MODE: p.saveMode((boolean)value);
                    break;
                case PLAY_FIRST_LANGUAGE: p.saveFirstLanguageToPlay((int) value);
                    break;
                case PLAY_TIME_BETWEEN: p.saveTimeBetweenWords((int)value);
                    break;
                case PLAY_REPEAT_TIMES: p.saveRepeatTimes((int)value);
                    break;
                case NOTIFICATION: p.saveNotification((boolean)value);
                    break;

                case NOTIFICATION_TIME: p.saveNotificationTime((String)value);
                    break;
                case APPLICATION_MODE: p.saveApplicationMode((int)value);
                    break;
                case CURRENT_TEST_ID: p.saveCurrentTestID((int)value);
                    break;
                case FEEDBACK: p.saveFeedbackShown((boolean) value);
                    break;
                case HOW_TO: p.saveHowToShown((boolean) value);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try block, so a failure here reaches the caller; a result of null only comes from a
     * tag no case handles. Example: getSetting(Settings.PLAY_REPEAT_TIMES) returns Integer 1 when
     * nothing has been saved yet.
     */
    public static Object getSetting(Settings tag) {
        WApp app = WApp.getInstance();
        SharedPreffs p = app.preffs;

        Object o = null;
        switch (tag) {
            case PLAY_SOUND: o = p.getSound();
                break;
            case PLAY_MODE: o = p.getMode();
                break;
            case PLAY_FIRST_LANGUAGE: o = p.getFirstLanguageToPlay();
                break;
            case PLAY_TIME_BETWEEN: o = p.getTimeBetweenWords();
                break;
            case PLAY_REPEAT_TIMES: o = p.getRepeatTimes();
                break;
            case NOTIFICATION: o = p.getNotification();
                break;
            case NOTIFICATION_TIME: o = p.getNotificationTime();
                break;
            case APPLICATION_MODE: o = p.getApplicationMode();
                break;
            case CURRENT_TEST_ID: o = p.getCurrentTestID();
                break;
            case FEEDBACK: o = p.getFeedbackShown();
                break;
            case HOW_TO: o = p.getHowToShown();
                break;
        }
        return o;
    }
}
