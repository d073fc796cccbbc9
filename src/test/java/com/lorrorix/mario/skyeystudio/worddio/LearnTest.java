/*
 * Plays the learn screen with the Numbers words selected and checks what the app's media players
 * are handed, using the played list of data sources that HomeBase records. Each expected sound is
 * looked up through the sound manager and wrapped as a DataSource, so it compares with the
 * recorded entries. The tests cover the native-then-target order, a pause between clips, a skip
 * during the sound between words, the cycling player settings, and a word whose native file was
 * removed. Player state comes from private fields through ReflectionHelpers.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.LearnNewWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LearnTest extends HomeBase {

    private static String label(MainActivity main, int id) {
        return ((TextView) shown(main, id)).getText().toString();
    }

    /**
     * Wraps the path the sound manager gives for this word and tag, so it can be compared with the
     * entries of played.
     */
    private static DataSource sound(Word w, WorddioPlayer.SoundTag tag) {
        UserWord uw = new UserWord();
        uw.id = w.id;
        return DataSource.toDataSource(WApp.inst.soundManager.getSoundForWord(uw, tag));
    }

    private static int playIcon(MainActivity main) {
        // The resource of the play button's drawable: pause while playing, play while paused.
        return shadowOf(((ImageView) shown(main, R.id.play_button)).getDrawable()).getCreatedFromResId();
    }

    /** Home, the words of Numbers selected, the learn screen. */
    private static MainActivity learnNumbers() {
        MainActivity main = home();
        ArrayList<Word> numbers = Word.getAllByLibraryId(1);
        // The Numbers words are selected before the learn button is tapped, so the screen opens on
        // them.
        LearningHelper.mergeUserLearnWords(numbers, numbers);
        tap(main, R.id.learn_button);
        return main;
    }

    @Test
    public void pauseBetweenClipsHoldsThePlayerAndTheNextTapResumesIt() throws Exception {
        MainActivity main = learnNumbers();
        WorddioPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "learnNewWordsFragment"), "wordPlayer");
        // the first clip has ended and the next one waits for its timer
        waitTicking("the wait between two clips", () -> played.size() > 0 && !player.isPlaying());
        assertEquals(R.drawable.pause, playIcon(main));
        tap(main, R.id.play_button);
        assertEquals(R.drawable.play, playIcon(main));
        int count = played.size();
        // play(60) moves the looper clock 6 s in 100 ms steps; while paused, no new source may be
        // handed out.
        play(60);
        assertEquals(count, played.size());
        assertFalse(player.isPlaying());

        tap(main, R.id.play_button);
        assertEquals(R.drawable.pause, playIcon(main));
        waitTicking("the next clip", () -> played.size() > count);
    }

    @Test
    public void learnPlaysSelectedWordsNativeThenTarget() throws Exception {
        MainActivity main = learnNumbers();
        ArrayList<Word> numbers = Word.getAllByLibraryId(1);
        // the setting "native first": the word's native sound, then its target sound
        waitTicking("the first word's two sounds", () -> played.size() > 1);
        // The first word is the one whose native sound is at index 0. orElse(null) turns a miss
        // into the assertTrue failure that reports the count.
        Word first = numbers.stream().filter(w -> played.indexOf(sound(w, WorddioPlayer.SoundTag.NATIVE)) == 0).findFirst().orElse(null);
        assertTrue("played " + played.size(), first != null);
        assertEquals(sound(first, WorddioPlayer.SoundTag.TARGET), played.get(1));
        assertEquals("Numbers", label(main, R.id.library_name));
        String word = label(main, R.id.played_word);
        // The label may show either side of the pair.
        assertTrue(word, numbers.stream().anyMatch(w -> w.targetLanguageWord.equals(word) || w.nativeLanguageWord.equals(word)));

        tap(main, R.id.play_button);
        int count = played.size();
        // Twenty rounds move the looper clock by 2 s.
        play(20);
        // paused: no further sound until next
        assertEquals(count, played.size());
        tap(main, R.id.play_next);
        play(10);
        assertTrue(played.size() > count);

        // each setting button cycles and keeps its value
        int interval = Integer.parseInt(label(main, R.id.interval_mode_text));
        String speed = label(main, R.id.speed_mode_text);
        for (int i = 1; i <= 3; i++) {
            tap(main, R.id.interval_mode_button);
            // The interval cycles 1, 2, 3, 1: from 3 one tap gives 1, so three taps bring it back
            // to where it started.
            interval = interval + 1 <= 3 ? interval + 1 : 1;
            assertEquals(String.valueOf(interval), label(main, R.id.interval_mode_text));
        }
        // A fourth tap leaves the interval one step from its start, so the kept value is a changed
        // one.
        tap(main, R.id.interval_mode_button);
        tap(main, R.id.repeat_mode_button);
        String repeat = label(main, R.id.repeat_mode_text);
        tap(main, R.id.speed_mode_button);
        // Each tap on speed must change its text.
        assertNotEquals(speed, label(main, R.id.speed_mode_text));
        speed = label(main, R.id.speed_mode_text);
        String kept = label(main, R.id.interval_mode_text);
        main.showHome();
        idle();
        tap(main, R.id.learn_button);
        assertEquals(kept, label(main, R.id.interval_mode_text));
        assertEquals(repeat, label(main, R.id.repeat_mode_text));
        assertEquals(speed, label(main, R.id.speed_mode_text));
        // the learn screen opened twice is there once
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> f instanceof LearnNewWordsFragment).count());
    }

    @Test
    public void nextDuringTheSoundBetweenWordsPlaysTheNextWordWhole() throws Exception {
        MainActivity main = learnNumbers();
        WorddioPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "learnNewWordsFragment"), "wordPlayer");
        waitTicking("the sound between words", () -> ReflectionHelpers.<Boolean>getField(player, "soundBetween") && player.isPlaying());
        int count = played.size();
        tap(main, R.id.play_next);
        waitTicking("the next word's two sounds", () -> played.size() > count + 1);
        // The first source after the tap is the next word's native sound, and the one after it
        // must be that same word's target sound.
        Word next = Word.getAllByLibraryId(1).stream().filter(w -> sound(w, WorddioPlayer.SoundTag.NATIVE).equals(played.get(count))).findFirst().get();
        assertEquals(sound(next, WorddioPlayer.SoundTag.TARGET), played.get(count + 1));
    }

    @Test
    public void aWordWithoutItsNativeSoundStillPlaysItsTargetSound() throws Exception {
        MainActivity main = home();
        WApp.inst.soundManager.stop();
        // Only the first word of Numbers is selected.
        ArrayList<Word> one = new ArrayList<>(Word.getAllByLibraryId(1).subList(0, 1));
        LearningHelper.mergeUserLearnWords(one, one);
        UserWord uw = new UserWord();
        uw.id = one.get(0).id;
        // delete() is true only if the file existed and was removed, so this also shows the native
        // sound had been fetched.
        assertTrue(new File(WApp.inst.soundManager.getSoundForWord(uw, WorddioPlayer.SoundTag.NATIVE)).delete());
        tap(main, R.id.learn_button);
        waitTicking("the target sound", () -> played.contains(sound(one.get(0), WorddioPlayer.SoundTag.TARGET)));
    }
}
