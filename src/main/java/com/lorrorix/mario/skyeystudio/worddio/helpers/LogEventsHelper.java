/*
 * Sends app events to the app events logger. Each get...Data method builds a Bundle of string
 * values for one kind of event, and callers pass that Bundle with the Event to logEvent.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

/**
 * Logs app events through the Facebook event logger; the event name is the Event's name in lower
 * case, e.g. "test_passed".
 */
public class LogEventsHelper {

    public enum Event {
        APP_LAUNCHED, REGISTERED, LANGUAGE_BOUGHT, LANGUAGE_CHANGED, QR_CODE_BOUGHT, QR_CODE_DOWNLOADED, TEST_PASSED
    }

    public static void logEvent(Context context, Event event, Bundle data) {
        // A new logger is made for every event from the given context.
        AppEventsLogger.newLogger(context).logEvent(event.name().toLowerCase(Locale.US), data);
    }

    public static Bundle getRegisteredData(String name) {
        return bundle("name", name);
    }

    public static Bundle getLanguageBoughtData(String language, String price) {
        Bundle b = bundle("language", language);
        b.putString("price", price);
        return b;
    }

    public static Bundle getLanguageChangeData(String from, String to) {
        Bundle b = bundle("from", from);
        b.putString("to", to);
        return b;
    }

    public static Bundle getQRGotData(String libraryName, String userName) {
        Bundle b = bundle("library", libraryName);
        b.putString("user", userName);
        return b;
    }

    public static Bundle getTestPassedData(String libraryName, String userName) {
        // Uses the same keys as the QR event, library and user, so both events report alike.
        return getQRGotData(libraryName, userName);
    }

    /**
     * Starts every bundle with one string entry; the callers add any second one.
     */
    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
}
