/*
 * Holds one shared Observable per application event, each typed by the payload its listeners
 * receive. Components subscribe and publish through these static fields directly, so every caller
 * reaches the same channel instance. Channels typed Void carry no data, and the only value a
 * sender can pass for them is null.
 */
package com.lorrorix.mario.skyeystudio.worddio.notification_center;

import com.lorrorix.mario.skyeystudio.worddio.WNetworkChangeReceiver;
import com.lorrorix.mario.skyeystudio.worddio.WPhoneStateReceiver;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;

public class NotificationCenter {

    public static Observable<Group> wordDownloaded = new Observable<>();
    public static Observable<ChangeModeData> modeChanged = new Observable<>();
    public static Observable<Void> languageBought = new Observable<>();
    public static Observable<Void> noStorageLeft = new Observable<>();
    public static Observable<WPhoneStateReceiver.CallState> callStateChanged = new Observable<>();
    public static Observable<WNetworkChangeReceiver.NetworkMode> networkStateChanged = new Observable<>();
    public static Observable<Void> soundManagerMessageRequired = new Observable<>();
    public static Observable<Integer> downloadedWordsCount = new Observable<>();
    public static Observable<Boolean> learningLanguageDownloaded = new Observable<>();
}
