/*
 * Runs the login end to end and checks the language download. First the pair's words reach the
 * database and the learningLanguageDownloaded flag arrives. Then sound files are fetched only for
 * words of unlocked libraries. A second test makes the files directory look almost full through
 * Robolectric's StatFs shadow, and checks that the sound manager gives one noStorageLeft notice
 * and stores no sound. In both tests the observers go on the app-wide NotificationCenter before
 * login starts.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;

import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;

import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

public class DownloadTest extends HomeBase {

    @Test
    public void loginDownloadsWordsThenSoundsOfUnlockedWords() {
        // One list is shared by both observers, so progress counts and the download flag can be
        // checked together in the order they came.
        List<Object> sent = new ArrayList<>();
        ObserverInterface<Integer> progress = (sender, count) -> sent.add(count);
        ObserverInterface<Boolean> downloaded = (sender, ok) -> sent.add(ok);
        // Registered before login so that notifications sent while the download runs are caught.
        NotificationCenter.downloadedWordsCount.addObserver(progress);
        NotificationCenter.learningLanguageDownloaded.addObserver(downloaded);
        login();
        // observers are told on their own threads
        waitUntil("words stored", () -> sent.contains(true));
        // All 30 words of the pair, ids 1 to 30, are stored by the time the flag arrives.
        assertEquals(30, DbRecord.getCount("learning_word"));
        // no progress below 500 words, then learningLanguageDownloaded
        assertEquals(Arrays.asList(true), sent);
        // free libraries: Numbers (1-6), Animals (12-16), Greetings (22-25)
        waitTicking("sounds", () -> DbRecord.getCount("learning_word", "downloaded = 1", null) == 15);
        // Runs the main looper on for a second, so work posted after the last sound is stored
        // finishes before the checks.
        later(1000);
        // The three free ranges give 6 + 5 + 4 = 15 ids, the same 15 words the wait above counted
        // as downloaded.
        List<Integer> free = Arrays.asList(1, 2, 3, 4, 5, 6, 12, 13, 14, 15, 16, 22, 23, 24, 25);
        for (int id = 1; id <= 30; id++) {
            boolean unlocked = free.contains(id);
            // Only the id is set on this UserWord. A locked word must have neither its native nor
            // its target sound, and an unlocked word must have both.
            UserWord w = new UserWord();
            w.id = id;
            assertEquals("word " + id, unlocked, WApp.inst.soundManager.getSoundForWord(w, WorddioPlayer.SoundTag.NATIVE) != null);
            assertEquals("word " + id, unlocked, WApp.inst.soundManager.getSoundForWord(w, WorddioPlayer.SoundTag.TARGET) != null);
        }
        assertEquals(15, DbRecord.getCount("learning_word", "downloaded = 1", null));
        assertEquals(6, DbRecord.getCount("learning_group", "downloaded = 1", null));
        // The 6 downloaded groups all belong to libraries 1, 3 and 5, so no group of a locked
        // library is marked downloaded.
        assertEquals(0, DbRecord.getCount("learning_group", "downloaded = 1 AND library_id NOT IN (1, 3, 5)", null));
    }

    @Test
    public void fullStorageStopsTheSoundsWithOneNotice() {
        // 1000 free blocks of 4 KB: under the sound manager's 5 MB
        ShadowStatFs.registerStats(app().getFilesDir(), 100000, 1000, 1000);
        // An AtomicInteger because the observer is told on its own thread, not on the test thread.
        AtomicInteger notices = new AtomicInteger();
        ObserverInterface<Void> full = (sender, none) -> notices.incrementAndGet();
        NotificationCenter.noStorageLeft.addObserver(full);
        // as on home, the words stored start the sound manager (home's storage dialog left out)
        ObserverInterface<Boolean> stored = (sender, ok) -> WApp.inst.soundManager.startAutomatic();
        NotificationCenter.learningLanguageDownloaded.addObserver(stored);
        // Only the login screen is built, not home, so the test starts the download itself.
        loginScreen();
        WApp.inst.downloadLanguageManager.startDownload();
        waitTicking("the notice", () -> notices.get() > 0);
        // the sound manager does not start again and again
        assertEquals(1, settled("notices", notices::get));
        // No word is marked downloaded, so the full disk stopped every sound before one was
        // stored.
        assertEquals(0, DbRecord.getCount("learning_word", "downloaded = 1", null));
    }
}
