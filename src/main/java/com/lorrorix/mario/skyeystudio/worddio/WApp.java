/*
 * Sets up process-wide state when the app starts: it stores itself in a static field and builds
 * the preference store, network and image processors, database, sound, language download, billing
 * and social helpers that other code reaches through that field. After setup it asks the server
 * for the available languages in the background and starts the reminder service unless it is
 * already running. The user, registration and mode fields are plain shared state that other code
 * sets and reads.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.ImageProcessor;
import com.lorrorix.mario.skyeystudio.worddio.communication.Processor;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetAvailableLanguages;
import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.database.WDatabase;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.DownloadLanguageManager;
import com.lorrorix.mario.skyeystudio.worddio.helpers.SocialHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.SharedPreffs;
import com.lorrorix.mario.skyeystudio.worddio.sound_manager.SoundManager;

import java.util.ArrayList;

/**
 * Application class
 */
public class WApp extends Application {

    /**
     * Set in onCreate to the live application; other classes read it directly, as ImageProcessor
     * does for the current user's token and id.
     */
    public static WApp inst;
    public User user;
    public User registrationUser;
    public SocialHelper.LoginData registrationData;
    public WDatabase database;
    public SoundManager soundManager;
    public SharedPreffs preffs;
    public Processor processor;
    public ImageProcessor imageProcessor;
    public DownloadLanguageManager downloadLanguageManager;
    public BillingHelper billingHelper;
    public SocialHelper socialHelper;
    public ArrayList<Language> allLanguages;
    public int currentAppMode;
    public int lastTrainPronounciationIndex;
    public boolean languageDownloaded;

    public WApp() {
    }

    public static WApp getInstance() {
        if (inst == null) {
            inst = new WApp();
        }
        return inst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("APPLICATION", "APP STARTED");

        // Must be assigned before the helpers below are built, because ImageProcessor's static
        // server address calls getInstance().getString when that class is first loaded here.
        inst = this;
        AppEventsLogger.activateApp(this);

        preffs = new SharedPreffs(getApplicationContext());
        processor = new Processor(getApplicationContext());
        imageProcessor = new ImageProcessor();

        database = new WDatabase(this);
        soundManager = new SoundManager();

        downloadLanguageManager = new DownloadLanguageManager();

        billingHelper = new BillingHelper();
        socialHelper = new SocialHelper(getApplicationContext());

        // The language request is asynchronous, so allLanguages is still null when onCreate
        // returns, and it stays null if the request fails because onError does nothing.
        getLanguages();
        startService();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("APPLICATION", "APP TERMINATED");
    }

    private void getLanguages() {
        processor.getAvailableLanguages(new IMessageReceived<GetAvailableLanguages.Response>() {
            @Override
            public void onMessageReceived(GetAvailableLanguages.Response response) {
                allLanguages = response.languages;
            }

            @Override
            public void onError(int statusCode, WResponse.Error errorCodeResponse) {
            }
        });
    }

    private void startService() {
        //start service for reminder notifications if it is not running yet
        if (!isMyServiceRunning(WService.class)) {
            Intent i = new Intent(this, WService.class);
            startService(i);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running service the system reports and matches on the fully qualified class
        // name, so only the exact class passed in counts as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void changeEmail(String newEmail) {
        preffs.saveEmail(newEmail);
    }

    public void changePassword(String newPass) {
        preffs.savePassword(newPass);
    }

    public void changeUsername(String username) {
        // Only the in-memory user changes; nothing is saved to preferences, and a user must have
        // been set first.
        user.name = username;
    }

    public void deleteUser() {
        // Clears the stored email, password and login provider data by saving empty strings; the
        // user field in memory is left as it is.
        preffs.saveEmail("");
        preffs.savePassword("");
        preffs.saveProvider("");
        preffs.saveProviderId("");
    }
}
