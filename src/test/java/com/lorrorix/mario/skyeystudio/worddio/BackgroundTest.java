/*
 * Checks the app's reactions to system broadcasts. A boot-completed broadcast starts WService.
 * Losing the network stops sound fetching for the pair folder "9_7" short of its 30 files, and
 * getting it back finishes all 30. A ringing phone drops the learn screen's word player and keeps
 * it silent until the phone goes idle. The private network and phone helpers send each broadcast
 * and idle the main looper, so receivers have run before the test checks.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends HomeBase {

    @Test
    public void bootStartsService() {
        // Clears the services started at app start, so the one read below can only come from the
        // boot broadcast.
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(WService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void networkLossStopsSoundManagerAndReturnRestartsIt() throws Exception {
        login();
        // The worker field is read by reflection; the network is cut only once it exists, so the
        // test sees a running fetch stop.
        waitTicking("the sound manager's worker", () -> ReflectionHelpers.getField(WApp.inst.soundManager, "worker") != null);
        network(null);
        // the worker ends after the word it is on
        File dir = new File(soundsDir(), "9_7");
        // settled returns once the file count stays the same for ten rounds in a row; a folder not
        // yet made counts as 0.
        int count = settled("fetched sounds", () -> dir.list() == null ? 0 : dir.list().length);
        play(20);
        assertEquals("no sound fetched without network", count, dir.list() == null ? 0 : dir.list().length);
        // Fewer than the pair's 30 files shows the loss stopped fetching before it was done.
        assertTrue(count < 30);

        // A connected mobile network becomes the active one, and the same connectivity broadcast
        // announces it.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        waitTicking("all sounds fetched again", () -> dir.list().length == 30);
    }

    @Test
    public void ringingStopsLearnPlayerAndIdleBringsItBack() throws Exception {
        MainActivity main = home();
        ArrayList<Word> words = Word.getAllDownloaded();
        LearningHelper.mergeUserLearnWords(words, words);
        tap(main, R.id.learn_button);
        waitTicking("playing", () -> played.size() > 0);

        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // observers are told on their own threads
        waitUntil("the player dropped", () -> ReflectionHelpers.getField(ReflectionHelpers.getField(main, "learnNewWordsFragment"), "wordPlayer") == null);
        // the screen's buttons during the call
        tap(main, R.id.repeat_mode_button);
        tap(main, R.id.play_next);
        // The clip count is taken once it holds still, after the taps above had their chance to
        // play something.
        int count = settled("clips", played::size);
        play(20);
        assertEquals("silent while ringing", count, played.size());

        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // Playback must resume past the count taken during the call.
        waitTicking("playing again", () -> played.size() > count);
    }

    private static void network(NetworkInfo info) {
        // Null as active network info means no network; the broadcast makes the app read it.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void phone(String state) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }
}
