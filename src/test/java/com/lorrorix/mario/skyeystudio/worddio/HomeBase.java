package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LoginActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Logs the demo user in as a user would and lets the home screen's language download finish. */
@Config(shadows = HomeBase.Media.class)
public abstract class HomeBase extends AppTest {
    /** The host's media player also answers playback parameters. */
    @Implements(MediaPlayer.class)
    public static class Media extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
        }
    }

    /** Data sources in the order the app's media players were given them. */
    private static ActivityController<MainActivity> home;
    protected static final List<DataSource> played = new ArrayList<>();

    @Before
    public void media() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            synchronized (played) {
                played.add(ds);
            }
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** Logs in on the login screen; returns it once it has started the splash screen. */
    /** Closes home so that its observers of the app-wide notification center go. */
    @After
    public void closeHome() {
        if (home != null) {
            // leaving the screen stops its players, whose timers would run on into the next test
            home.get().showHome();
            home.pause().stop().destroy();
            home = null;
        }
    }

    public static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "demo@example.com");
        type(login, R.id.login_password, "demo123");
        click(login, R.id.login_button);
        waitUntil("splash", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    public static MainActivity login() {
        LoginActivity login = loginScreen();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        later(1000);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return home.get();
    }

    /** Home with the pair's words stored and the sounds of the unlocked words fetched. */
    public static MainActivity home() {
        MainActivity main = login();
        waitTicking("sounds", () -> com.lorrorix.mario.skyeystudio.worddio.data.learning.Word.getAllDownloaded().size() == 15);
        return main;
    }

    /** Lets players run: the main looper's clock and real time both move on, a fixed number of rounds. */
    public static void play(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            later(100);
            Thread.sleep(50);
        }
    }

    /** From home's button through Set words to the first group of the first library of Levels. */
    public static void openFirstLevelsGroup(Activity main, int homeButton) {
        tap(main, homeButton);
        tap(main, R.id.category_by_level);
        waitUntil("libraries", () -> shown(main, R.id.library_choose_listview) != null);
        idle();
        tapRow(main, R.id.library_choose_listview, 0);
        tapRow(main, R.id.group_grid, 0);
    }

    public static void later(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void clickView(View v) {
        org.junit.Assert.assertTrue(v.performClick());
        idle();
    }

    /** The shown view with this id (hidden fragments keep theirs). */
    public static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static View shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    public static void tap(Activity a, int id) {
        clickView(shown(a, id));
    }

    /** The row at position of the shown list with this id, as the user sees it. */
    public static View row(Activity a, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) shown(a, listId);
        return list.getAdapter().getView(position, null, list);
    }

    public static String rowText(Activity a, int listId, int position, int id) {
        return ((TextView) row(a, listId, position).findViewById(id)).getText().toString();
    }

    public static void tapRow(Activity a, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) shown(a, listId);
        list.performItemClick(row(a, listId, position), position, position);
        idle();
    }
}
