/*
 * Robolectric tests of the pronunciation trainer opened by train_button, built on the helpers of
 * HomeBase. Each test loads the words of library 1, merges them with itself and sorts them by id,
 * and then checks the played_word text and the played list of DataSources against that order. The
 * first test covers the word's TARGET sound, a recording made between two record taps, and
 * wrap-around of play_previous and play_next. The second deletes the first word's sound file and
 * checks that the following word still plays.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;
import com.lorrorix.mario.skyeystudio.worddio.ui.train_your_pronounciation.PronounciationPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrainTest extends HomeBase {

    /**
     * Returns the text of the played_word label, which is the word the trainer currently shows.
     */
    private static String word(MainActivity main) {
        return ((TextView) shown(main, R.id.played_word)).getText().toString();
    }

    /**
     * Only the id is copied into a fresh UserWord, since that is all getSoundForWord is given
     * here; the expected DataSource is built from the same path the player is asked to play.
     */
    private static DataSource target(Word w) {
        UserWord uw = new UserWord();
        uw.id = w.id;
        return DataSource.toDataSource(WApp.inst.soundManager.getSoundForWord(uw, WorddioPlayer.SoundTag.TARGET));
    }

    @Test
    public void playsWordThenRecordingAndWrapsAround() throws Exception {
        MainActivity main = home();
        ArrayList<Word> numbers = Word.getAllByLibraryId(1);
        LearningHelper.mergeUserLearnWords(numbers, numbers);
        // After sorting by id, first and last are the lowest and highest ids. With ten words, for
        // example, play_previous from index 0 must show index 9, and two play_next taps then show
        // index 0 and index 1.
        numbers.sort(Comparator.comparingInt(w -> w.id));
        Word first = numbers.get(0), last = numbers.get(numbers.size() - 1);
        tap(main, R.id.train_button);
        assertEquals(first.targetLanguageWord, word(main));

        tap(main, R.id.play_button);
        later(1000);
        assertEquals(Arrays.asList(target(first)), played);

        // The first tap starts a recording and the second, 1500 ms later, stops it;
        // PronounciationPlayer.recording holds its path.
        tap(main, R.id.record_button);
        later(1500);
        tap(main, R.id.record_button);
        File rec = new File(PronounciationPlayer.recording);
        assertTrue(rec.exists());
        // The list is cleared so that the next assertion sees only what this replay plays.
        played.clear();
        tap(main, R.id.play_button);
        later(1500);
        // the word's sound, then the user's recording
        assertEquals(Arrays.asList(target(first), DataSource.toDataSource(rec.getAbsolutePath())), played);

        tap(main, R.id.play_previous);
        assertEquals(last.targetLanguageWord, word(main));
        // a new word drops the old word's recording
        assertTrue(!rec.exists());
        tap(main, R.id.play_next);
        assertEquals(first.targetLanguageWord, word(main));
        tap(main, R.id.play_next);
        assertEquals(numbers.get(1).targetLanguageWord, word(main));
    }

    @Test
    public void aWordWithoutItsSoundLeavesTheNextOnePlaying() throws Exception {
        MainActivity main = home();
        WApp.inst.soundManager.stop();
        ArrayList<Word> numbers = Word.getAllByLibraryId(1);
        LearningHelper.mergeUserLearnWords(numbers, numbers);
        numbers.sort(Comparator.comparingInt(w -> w.id));
        // This is taken from the second word, whose sound file stays in place.
        DataSource second = target(numbers.get(1));
        UserWord uw = new UserWord();
        uw.id = numbers.get(0).id;
        // The assert also fails the test if there was no file to delete.
        assertTrue(new File(WApp.inst.soundManager.getSoundForWord(uw, WorddioPlayer.SoundTag.TARGET)).delete());
        // as on a device, the missing sound's (null) path cannot be set
        ShadowMediaPlayer.addException(DataSource.toDataSource((String) null), new IllegalArgumentException());
        tap(main, R.id.train_button);
        tap(main, R.id.play_button);
        later(1000);
        tap(main, R.id.play_next);
        tap(main, R.id.play_button);
        later(1000);
        // Only the second word's sound is expected: the failed first play adds nothing, and
        // playback goes on working after it.
        assertEquals(Arrays.asList(second), played);
    }
}
