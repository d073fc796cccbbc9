/*
 * Stand-in for the Facebook SDK's AppEventsLogger (nothing is sent): each logged event is kept in
 * memory in `events`, as a copy of its parameters with the event name under "_eventName".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<>());

    public static void activateApp(Application application) {
        newLogger(application).logEvent("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        events.add(event);
    }
}
