/*
 * Runs the word test flow from home. It opens the first group of the first Levels library in test
 * mode and answers each question by matching the shown target word to its native text. It then
 * checks the pass, fail, keep and discard outcomes. answer taps a choice and runs 1.5 s of looper
 * time so the next question appears; tapAnswer only taps. keptTestOfDeletedLibrary keeps a
 * half-done test of a scanned library, deletes that library and resumes it with one question left.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KnowledgeTest extends HomeBase {

    private static String label(MainActivity main, int id) {
        // shown returns only a view that is on screen, so a label left in a hidden fragment is
        // never read.
        return ((TextView) shown(main, id)).getText().toString();
    }

    /** Through Set words in TEST mode to the first group of Numbers; returns that group. */
    private static Group startTest(MainActivity main) {
        openFirstLevelsGroup(main, R.id.test_button);
        idle();
        // The group of library 1's first word is returned so callers can check whether it was
        // passed.
        return Group.getById(Word.getAllByLibraryId(1).get(0).groupId);
    }

    private static void answer(MainActivity main, boolean right) {
        tapAnswer(main, right);
        later(1500);
        idle();
    }

    private static void tapAnswer(MainActivity main, boolean right) {
        String target = label(main, R.id.played_word);
        // The question's word is found among the test's words by the target text on screen; get()
        // throws if none matches, which fails the test.
        UserWord word = LearningHelper.getTest().wordsToTest.stream().filter(w -> w.targetLanguageWord.equals(target)).findFirst().get();
        AdapterView<?> answers = (AdapterView<?>) shown(main, R.id.answer_list);
        int n = answers.getAdapter().getCount();
        assertTrue(n >= 2 && n <= 4);
        for (int i = 0; i < n; i++) {
            // With right true, the first choice equal to the native word is tapped. With right
            // false, the first choice that differs is tapped. For example, with choices one, two,
            // three and native "two", a wrong answer taps "one".
            if (right == answers.getAdapter().getItem(i).equals(word.nativeLanguageWord)) {
                clickView(answers.getAdapter().getView(i, null, answers));
                break;
            }
        }
    }

    @Test
    public void allRightPassesAndShares() {
        MainActivity main = home();
        Group group = startTest(main);
        // The counter reads question 1 of 3; the group holds three words.
        assertEquals("1/3", label(main, R.id.counter));
        // a second tap before the next question counts for nothing
        tapAnswer(main, true);
        // The earlier right tap is the one counted, so this wrong tap must be ignored, or the
        // score could not end at 3/3.
        answer(main, false);
        // Questions 2 and 3 are answered right, which makes 3/3.
        for (int q = 1; q < 3; q++) {
            answer(main, true);
        }
        waitUntil("passed screen", () -> shown(main, R.id.finished_text) != null && label(main, R.id.finished_text).endsWith("3/3"));
        assertTrue(LearningHelper.isGroupPassed(group));
        for (int id : new int[]{R.id.facebook_button, R.id.twitter_button, R.id.google_button}) {
            // Cleared before each tap, so getNextStartedActivity returns this button's share
            // intent and not an earlier one.
            shadowOf(main).clearNextStartedActivities();
            tap(main, id);
            Intent share = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void groupWithARepeatedNativeWordShowsItsDistinctChoices() {
        MainActivity main = home();
        // two of the first group's three words share their native text
        int group = Word.getAllByLibraryId(1).get(0).groupId;
        // The LIMIT 2 subquery picks two of the group's three words. Giving both the same native
        // text leaves two distinct native texts in the group.
        DbRecord.getDatabase().execSQL("UPDATE learning_word SET native_word = ? WHERE word_id IN "
                + "(SELECT word_id FROM learning_word WHERE group_id = ? LIMIT 2)", new Object[]{"light", group});
        startTest(main);
        for (int q = 0; q < 3; q++) {
            // Two distinct native texts give two choices per question, not three.
            assertEquals(2, ((AdapterView<?>) shown(main, R.id.answer_list)).getAdapter().getCount());
            answer(main, true);
        }
        waitUntil("passed screen", () -> shown(main, R.id.finished_text) != null && label(main, R.id.finished_text).endsWith("3/3"));
    }

    @Test
    public void wrongAnswerFailsAndLeavingAsksToKeep() {
        MainActivity main = home();
        startTest(main);
        answer(main, false);
        answer(main, true);
        answer(main, true);
        // One wrong answer out of three gives 2/3 and the failed screen with its OK button.
        waitUntil("failed screen", () -> shown(main, R.id.ok_button) != null && label(main, R.id.finished_text).contains("2/3"));

        tap(main, R.id.ok_button);
        startTest(main);
        answer(main, true);
        // A CURRENT_TEST_ID above 0 marks a test in progress, which is why leaving for home asks
        // about keeping it.
        int test = (int) AppSettings.getSetting(AppSettings.Settings.CURRENT_TEST_ID);
        assertTrue(test > 0);
        main.showHome();
        idle();
        AlertDialog keep = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(keep.isShowing());
        // The negative button discards the test: the id goes back to -1 and no test is held.
        keep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, (int) AppSettings.getSetting(AppSettings.Settings.CURRENT_TEST_ID));
        assertFalse(LearningHelper.getTest() != null);
    }

    @Test
    public void aKeptTestOfADeletedLibraryPassedStillShowsItsScore() {
        MainActivity main = keptTestOfDeletedLibrary();
        // Two earlier right answers plus this one give 3/3, even though the library is gone.
        answer(main, true);
        waitUntil("passed screen", () -> shown(main, R.id.finished_text) != null && label(main, R.id.finished_text).endsWith("3/3"));
    }

    @Test
    public void aKeptTestOfADeletedLibraryFailedStillShowsItsScore() {
        MainActivity main = keptTestOfDeletedLibrary();
        // Two earlier right answers and this wrong one give 2/3.
        answer(main, false);
        waitUntil("failed screen", () -> shown(main, R.id.ok_button) != null && label(main, R.id.finished_text).endsWith("2/3"));
    }

    /** A test of a QR library, kept after one right answer; the library is deleted and the test resumed, one question left. */
    private static MainActivity keptTestOfDeletedLibrary() {
        MainActivity main = home();
        tap(main, R.id.test_button);
        tap(main, R.id.category_my_libraries);
        AdapterView<?> list = (AdapterView<?>) shown(main, R.id.library_choose_listview);
        QrLibraryTest.scan(main, "family-qr");
        // The my-libraries list holds only the scanned library, as row 0.
        waitUntil("the library listed", () -> list.getAdapter().getCount() == 1);
        tapRow(main, R.id.library_choose_listview, 0);
        // The group is tapped only after its row no longer shows the download progress view.
        waitTicking("its sounds", () -> row(main, R.id.group_grid, 0).findViewById(R.id.download_progress) == null);
        tapRow(main, R.id.group_grid, 0);
        answer(main, true);
        main.showHome();
        idle();
        // The positive button keeps the test with one answer given.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click(main, R.id.drawer_set_words);
        tap(main, R.id.category_my_libraries);
        AdapterView<?> mine = (AdapterView<?>) shown(main, R.id.library_choose_listview);
        // The long-click listener is called directly with row 0, which brings up the delete
        // confirmation.
        mine.getOnItemLongClickListener().onItemLongClick(mine, row(main, R.id.library_choose_listview, 0), 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the library deleted", () -> Word.getAllByLibraryId(501).isEmpty());
        main.showHome();
        idle();
        // The test button resumes the kept test, which now has two questions left.
        tap(main, R.id.test_button);
        // The second right answer; the caller answers the last question.
        answer(main, true);
        return main;
    }
}
