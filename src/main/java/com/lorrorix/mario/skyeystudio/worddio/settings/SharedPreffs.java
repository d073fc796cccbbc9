/*
 * Wraps one private SharedPreferences file named WORDDIO with typed save and get methods, each
 * bound to a fixed key. Every save writes through a single shared Editor and commits at once, so
 * the value is on disk before the method returns. Each getter supplies its own default when the
 * key has never been written. A key must always be read with the same type it was written with,
 * because SharedPreferences throws ClassCastException when a stored type does not match the
 * getter.
 */
package com.lorrorix.mario.skyeystudio.worddio.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreffs {

	private final String WORDDIO = "WORDDIO";

	private final String EMAIL = "EMAIL";
	private final String PASSWORD = "PASSWORD";
	private final String PROVIDER_ID = "PROVIDER_ID";
	private final String PROVIDER = "PROVIDER";

	private final String PLAY_SOUND = "PLAY_SOUND";
	private final String PLAY_MODE = "PLAY_MODE";
	private final String PLAY_FIRST_LANGUAGE = "PLAY_FIRST_LANGUAGE";
	private final String PLAY_TIME_BETWEEN = "PLAY_TIME_BETWEEN";
	private final String PLAY_REPEAT_TIMES = "PLAY_REPEAT_TIMES";

	private final String NOTIFICATION = "NOTIFICATION";
	private final String NOTIFICATION_TIME = "NOTIFICATION_TIME";


	private final String APPLICATION_MODE = "APPLICATION_MODE";

	private final String CURRENT_TEST_ID = "CURRENT_TEST_ID";

    private final String FEEDBACK_DIALOG = "FEEDBACK_DIALOG";
	private final String HOW_TO_DIALOG = "HOW_TO_DIALOG";

    private Context context;
	private SharedPreferences preffs;
	/**
	 * One Editor is created in the constructor and reused by every save; calls from several
	 * threads share its pending changes until the next commit.
	 */
	private SharedPreferences.Editor editor;

    public SharedPreffs(Context context) {
        this.context = context;
		// MODE_PRIVATE limits the file to this application; every SharedPreffs built with any
		// Context reads and writes the same WORDDIO file.
		preffs = context.getSharedPreferences(WORDDIO, Context.MODE_PRIVATE);
		editor = preffs.edit();
    }

	//--------------------------------------SAVES-------------------------------------//

	public void savePermission(String name, boolean given) {
		editor.putBoolean(name, given);
		// commit writes synchronously and returns a success flag, which is ignored here, so a
		// failed write goes unnoticed.
		editor.commit();
	}

	public void saveEmail(String email) {
		editor.putString(EMAIL, email);
		editor.commit();
	}

	public void savePassword(String password) {
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	public void saveProvider(String provider) {
		editor.putString(PROVIDER, provider);
		editor.commit();
	}

	public void saveProviderId(String providerId) {
		editor.putString(PROVIDER_ID, providerId);
		editor.commit();
	}

	public void saveSound(int sound) {
		editor.putInt(PLAY_SOUND, sound);
		editor.commit();
	}

	public void saveMode(boolean mode) {
		editor.putBoolean(PLAY_MODE, mode);
		editor.commit();
	}

	public void saveFirstLanguageToPlay(int language) {
		editor.putInt(PLAY_FIRST_LANGUAGE, language);
		editor.commit();
	}

	public void saveTimeBetweenWords(int time) {
		editor.putInt(PLAY_TIME_BETWEEN, time);
		editor.commit();
	}

	public void saveRepeatTimes(int repeat) {
		editor.putInt(PLAY_REPEAT_TIMES, repeat);
		editor.commit();
	}

	public void saveNotification(boolean notification) {
		editor.putBoolean(NOTIFICATION, notification);
		editor.commit();
	}

	public void saveNotificationTime(String time) {
		editor.putString(NOTIFICATION_TIME, time);
		editor.commit();
	}

	public void saveApplicationMode(int mode) {
		editor.putInt(APPLICATION_MODE, mode);
		editor.commit();
	}

	public void saveCurrentTestID(int id) {
		editor.putInt(CURRENT_TEST_ID, id);
		editor.commit();
	}

	public void saveFeedbackShown(boolean shown) {
		editor.putBoolean(FEEDBACK_DIALOG, shown);
		editor.commit();
	}

	public void saveHowToShown(boolean shown) {
		editor.putBoolean(HOW_TO_DIALOG, shown);
		editor.commit();
	}

	//----------------------------------GETTERS-------------------------------------//

	public boolean getPermission(String name) {
		// Unsaved permissions read as false, so nothing counts as granted until savePermission
		// stores true.
		return preffs.getBoolean(name, false);
	}

	public int getSound() {
		return preffs.getInt(PLAY_SOUND, 0);
	}

	public boolean getMode() {
		return preffs.getBoolean(PLAY_MODE, false);
	}

	public int getFirstLanguageToPlay() {
		return preffs.getInt(PLAY_FIRST_LANGUAGE, 0);
	}

	public int getTimeBetweenWords() {
		// Default of 2 when nothing has been saved; the unit is whatever the caller of
		// saveTimeBetweenWords uses.
		return preffs.getInt(PLAY_TIME_BETWEEN, 2);
	}

	public int getRepeatTimes() {
		return preffs.getInt(PLAY_REPEAT_TIMES, 1);
	}

	public boolean getNotification() {
		// Unlike the other flags, notifications default to on, so a fresh install reads true here.
		return preffs.getBoolean(NOTIFICATION, true);
	}

	public String getNotificationTime() {
		// Stored as free text; the default "09:00" is a string, and nothing here checks the format
		// of a saved value.
		return preffs.getString(NOTIFICATION_TIME, "09:00");
	}

	public int getApplicationMode() {
		return preffs.getInt(APPLICATION_MODE, 0);
	}

	public String getEmail() {
		// Missing account fields read as an empty string rather than null, so callers can use
		// isEmpty to test for a saved value.
		return preffs.getString(EMAIL, "");
	}

	public String getPassword() {
		return preffs.getString(PASSWORD, "");
	}

	public String getProvider() {
		return preffs.getString(PROVIDER, "");
	}

	public String getProviderId() {
		return preffs.getString(PROVIDER_ID, "");
	}

	public int getCurrentTestID() {
		// Returns -1 when no test id has been saved, which lets callers tell that case apart from
		// a saved id of 0.
		return preffs.getInt(CURRENT_TEST_ID, -1);
	}

	public boolean getFeedbackShown() {
		return preffs.getBoolean(FEEDBACK_DIALOG, false);
	}

	public boolean getHowToShown() {
		return preffs.getBoolean(HOW_TO_DIALOG, false);
	}
}
