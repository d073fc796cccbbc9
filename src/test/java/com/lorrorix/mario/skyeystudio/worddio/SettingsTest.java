/*
 * Robolectric tests of the settings screens and of WService's periodic checks, with the Joda clock
 * fixed so that reminder and day/night decisions depend only on the time each test sets. Helpers
 * set the clock, open a settings row by its position, choose an application mode and read the
 * reminder notification. The tests cover the sound-between-words dialog, saving and posting the
 * daily reminder, the reminder's time window and single post, and mode changes that restart
 * MainActivity with night layouts. They also check that such a restart keeps sound downloads and
 * billing working. WService's private checks are called by reflection so they run at chosen times.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ChangeModeData;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings.Settings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends HomeBase {

    @Before
    public void noon() {
        // Each test starts at 12:00. That is outside the 09:00 default reminder window and inside
        // the day period, so nothing fires until a test moves the clock.
        at(12, 0);
    }

    @After
    public void realTime() {
        // Returns Joda to the system clock so that a fixed time does not carry over into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static void at(int hour, int minute) {
        // Fixes Joda's current time to the given hour and minute on one fixed day. Only the time
        // of day matters to these tests.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 5, 4, hour, minute).getMillis());
    }

    static void settingsRow(MainActivity main, int row) {
        // Looks up the adapter item at the given position and taps the row with that item's text.
        ListView list = onScreen(main, R.id.settings_list);
        tapRow(list, list.getAdapter().getItem(row).toString());
    }

    /** Settings -> Application mode -> the mode's row -> Done. */
    private static void chooseMode(MainActivity main, int mode) {
        click(main, R.id.drawer_settings);
        settingsRow(main, 2);
        click(main, mode);
        click(main, R.id.bar_done);
    }

    static Notification reminder() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 1 and returns it only when its text is the reminder's, so anything
        // else under that id counts as no reminder.
        Notification n = shadowOf(nm).getNotification(1);
        return n != null && "Come and learn new language!".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) ? n : null;
    }

    @Test
    public void soundBetweenWordsPreviewDoneAndCancel() {
        MainActivity main = login();
        later(500);
        click(main, R.id.drawer_settings);
        settingsRow(main, 0);
        settingsRow(main, 2);
        DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("sound_choose");
        ListView sounds = d.getView().findViewById(R.id.sound_list);
        // Seven sounds are listed, with No sound last at index 6.
        assertEquals(7, sounds.getAdapter().getCount());
        assertEquals("No sound", sounds.getAdapter().getItem(6));
        int before = played.size();
        tapRow(sounds, "Dong");
        // The dialog's private player field is read so the test can see the preview playing, and
        // played grows by one.
        MediaPlayer player = ReflectionHelpers.getField(d, "player");
        waitUntil("preview plays", player::isPlaying);
        assertEquals(before + 1, played.size());
        d.getView().findViewById(R.id.done_button).performClick();
        idle();
        // Done stores the index of the tapped row, and Dong is at position 3.
        assertEquals(3, AppSettings.getSetting(Settings.PLAY_SOUND));
        assertNull(main.getFragmentManager().findFragmentByTag("sound_choose"));
        // the closed dialog's preview player is released
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());

        settingsRow(main, 2);
        d = (DialogFragment) main.getFragmentManager().findFragmentByTag("sound_choose");
        sounds = d.getView().findViewById(R.id.sound_list);
        // When the dialog is opened again, row 3's choose view is visible, marking the stored
        // sound.
        assertEquals(android.view.View.VISIBLE, sounds.getAdapter().getView(3, null, sounds).findViewById(R.id.choose).getVisibility());
        tapRow(sounds, "Laser");
        d.getView().findViewById(R.id.cancel_button).performClick();
        idle();
        // Tapping Laser and then Cancel leaves 3 stored.
        assertEquals(3, AppSettings.getSetting(Settings.PLAY_SOUND));
    }

    @Test
    public void reminderStoredFromScreenAndPostedByService() {
        MainActivity main = login();
        later(500);
        click(main, R.id.drawer_settings);
        settingsRow(main, 1);
        TimePicker picker = onScreen(main, R.id.notification_time_picker);
        Switch sw = onScreen(main, R.id.notification_switch);
        assertEquals("09:00", ((TextView) onScreen(main, R.id.notification_time_text)).getText().toString());
        // The reminder starts at 09:00 and switched on.
        assertTrue(sw.isChecked());
        // Done without a change keeps the stored time
        click(main, R.id.bar_done);
        assertEquals("09:00", AppSettings.getSetting(Settings.NOTIFICATION_TIME));
        settingsRow(main, 1);
        picker.setHour(8);
        picker.setMinute(2);
        sw.performClick();
        click(main, R.id.bar_done);
        // Setting 08:02 and turning the switch off, then pressing Done, stores the time as 08:02
        // and the flag as false.
        assertEquals("08:02", AppSettings.getSetting(Settings.NOTIFICATION_TIME));
        assertEquals(false, AppSettings.getSetting(Settings.NOTIFICATION));

        settingsRow(main, 1);
        sw = onScreen(main, R.id.notification_switch);
        assertEquals("08:02", ((TextView) onScreen(main, R.id.notification_time_text)).getText().toString());
        sw.performClick();
        click(main, R.id.bar_done);
        assertEquals(true, AppSettings.getSetting(Settings.NOTIFICATION));

        at(8, 0);
        // At 08:00 a newly created service posts the reminder for 08:02, which is two minutes away
        // and inside the four-minute window checked in the next test.
        ServiceController<WService> service = Robolectric.buildService(WService.class).create();
        waitUntil("reminder", () -> reminder() != null);
        service.destroy();
    }

    @Test
    public void reminderWindowOnceAndSwitch() throws Exception {
        AppSettings.setSetting(Settings.NOTIFICATION_TIME, "08:00");
        WService s;
        // With 08:00 stored, a new service posts only within four minutes either side. 07:56 and
        // 08:04 post, while 07:55 and 08:05 do not.
        int[][] times = {{7, 55}, {7, 56}, {8, 4}, {8, 5}};
        boolean[] posts = {false, true, true, false};
        for (int i = 0; i < times.length; i++) {
            s = Robolectric.buildService(WService.class).get();
            at(times[i][0], times[i][1]);
            check(s, "checkAndAppendNotification");
            assertEquals(times[i][0] + ":" + times[i][1], posts[i], reminder() != null);
            // Notifications are cleared after each case so that reminder() only sees the next
            // post.
            app().getSystemService(NotificationManager.class).cancelAll();
        }
        // The same service instance posts at 08:00 and does not post again at 08:03, even though
        // 08:03 is inside the window.
        s = Robolectric.buildService(WService.class).get();
        at(8, 0);
        check(s, "checkAndAppendNotification");
        assertTrue(reminder() != null);
        app().getSystemService(NotificationManager.class).cancelAll();
        at(8, 3);
        check(s, "checkAndAppendNotification");
        assertNull("not again within 15 minutes", reminder());

        // With the reminder switched off, a new service posts nothing, even at 08:03.
        AppSettings.setSetting(Settings.NOTIFICATION, false);
        s = Robolectric.buildService(WService.class).get();
        check(s, "checkAndAppendNotification");
        assertNull(reminder());
    }

    private static void check(WService s, String method) throws Exception {
        // Calls a private WService method by name through Robolectric's ReflectionHelpers.
        ReflectionHelpers.callInstanceMethod(s, method);
    }

    @Test
    public void applicationModeRestartsWithNightLayoutsAndAutoReportAsksOnce() {
        MainActivity main = login();
        later(500);
        // The day background shows first. Choosing night stores mode 2, and the restarted activity
        // has the night background.
        assertEquals(0xFFFFFFFF, background(main));
        chooseMode(main, R.id.night_mode_container);
        assertEquals(2, AppSettings.getSetting(Settings.APPLICATION_MODE));
        main = restarted(main);
        assertEquals(0xFF121212, background(main));

        idleFor(500);
        chooseMode(main, R.id.auto_mode_container);
        // Auto stores mode 0, and at 12:00 the restarted activity has the day background.
        assertEquals(0, AppSettings.getSetting(Settings.APPLICATION_MODE));
        main = restarted(main);
        assertEquals(0xFFFFFFFF, background(main));
        idleFor(600);

        // WService's auto mode report at night asks once; yes restarts with the night layouts
        at(23, 0);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        WService s = Robolectric.buildService(WService.class).get();
        ReflectionHelpers.callInstanceMethod(s, "checkAndAppendApplicationMode");
        // The test compares against the dialog that was latest before, because
        // getLatestAlertDialog can still return an earlier dialog.
        waitUntil("asked", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ReflectionHelpers.callInstanceMethod(s, "checkAndAppendApplicationMode");
        idleFor(300);
        idleFor(300);
        // A second check while the question is open shows no new dialog, and the same dialog stays
        // the latest.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        // Answering yes restarts MainActivity with the night background.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF121212, background(restarted(main)));
    }

    @Test
    public void modeChangeKeepsSoundDownloadsAndBilling() {
        MainActivity day = login();
        idleFor(300);
        // The mode is changed only after the words are stored, so the restart happens while sounds
        // remain to download.
        waitUntil("words stored", () -> WApp.inst.languageDownloaded);
        chooseMode(day, R.id.night_mode_container);
        MainActivity night = next(day, MainActivity.class);
        waitUntil("sounds downloading", () -> Word.getAllDownloaded().size() > 0);
        // as the host does: the old instance stops and is destroyed after the new one started
        ReflectionHelpers.callInstanceMethod(day, "onStop");
        ReflectionHelpers.callInstanceMethod(day, "onDestroy");
        // The downloaded count still reaches 15 after the old instance is destroyed, so its
        // teardown does not stop the downloads.
        waitUntil("the remaining sounds", () -> Word.getAllDownloaded().size() == 15);

        idleFor(300);
        ListView list = BuyLanguageTest.buyLanguage(night);
        // The new instance lists three languages with their prices, and buying German ends with
        // the error_buy_language toast.
        assertEquals("[French 30 $4.99, German 30 $4.99, Spanish 30 $4.99]", BuyLanguageTest.rows(list).toString());
        BuyLanguageTest.buy(night, list, "German");
        waitUntil("the billing stand-in's unpaid answer", () -> night.getString(R.string.error_buy_language).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int background(MainActivity main) {
        // Reads the solid colour of the content view's background, which is the value that differs
        // between the day and night layouts.
        return ((ColorDrawable) main.findViewById(R.id.content).getBackground()).getColor();
    }

    /** The MainActivity that old started in its place; old is then stopped. */
    private static MainActivity restarted(MainActivity old) {
        // Takes the MainActivity that old started next, checks that old is finishing, and then
        // calls old's onStop by reflection.
        MainActivity main = next(old, MainActivity.class);
        assertTrue(old.isFinishing());
        ReflectionHelpers.callInstanceMethod(old, "onStop");
        return main;
    }

    @Test
    public void modeHelperLayoutsAndAutoMode() throws Exception {
        // For each layout, mode 1 gives the day resource and mode 2 gives the resource with the
        // same name plus _night. currentAppMode follows the mode that is set.
        for (LayoutEnum l : LayoutEnum.values()) {
            AppSettings.setSetting(Settings.APPLICATION_MODE, 1);
            String day = app().getResources().getResourceEntryName(ModeHelper.getLayout(l));
            assertEquals(1, app().currentAppMode);
            AppSettings.setSetting(Settings.APPLICATION_MODE, 2);
            assertEquals(day + "_night", app().getResources().getResourceEntryName(ModeHelper.getLayout(l)));
            assertEquals(2, app().currentAppMode);
        }
        AppSettings.setSetting(Settings.APPLICATION_MODE, 0);
        // In auto mode (0), 07:59, 22:00 and 00:30 are night and 08:00 and 21:59 are day. Each
        // check reports the matching mode, 1 or 2, through modeChanged.
        int[][] times = {{7, 59}, {8, 0}, {21, 59}, {22, 0}, {0, 30}};
        boolean[] night = {true, false, false, true, true};
        List<Integer> reported = java.util.Collections.synchronizedList(new ArrayList<>());
        ObserverInterface<ChangeModeData> o = (sender, arg) -> reported.add(arg.mode);
        NotificationCenter.modeChanged.addObserver(o);
        WService s = Robolectric.buildService(WService.class).get();
        for (int i = 0; i < times.length; i++) {
            at(times[i][0], times[i][1]);
            assertEquals(times[i][0] + ":" + times[i][1], night[i], ModeHelper.isNightMode());
            assertEquals(night[i] ? 2 : 1, app().currentAppMode);
            check(s, "checkAndAppendApplicationMode");
            // n holds a fixed copy of the count because the lambda needs an effectively final
            // value.
            int n = i + 1;
            waitUntil("mode report", () -> reported.size() == n);
            assertEquals(night[i] ? 2 : 1, (int) reported.get(i));
        }
        NotificationCenter.modeChanged.deleteObserver(o);
        AppSettings.setSetting(Settings.APPLICATION_MODE, 1);
        check(s, "checkAndAppendApplicationMode");
        idleFor(100);
        // The observer was removed before this last check, so reported keeps the five entries from
        // the auto cases.
        assertEquals(times.length, reported.size());
    }
}
