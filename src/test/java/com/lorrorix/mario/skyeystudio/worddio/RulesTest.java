/*
 * Checks the learning and buying rules against the stored word data, after the logged-in user's
 * language pair has been downloaded. The tests cover which libraries, groups and words are free or
 * unlocked, and how discounts map to billing values. They also cover how word selection merges
 * across scopes and categories, assigning and passing a test, and the multiple-choice data built
 * for a test word. The last test checks that stopping the sound queue stops the downloads.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import com.lorrorix.mario.skyeystudio.worddio.data.Language;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserTest;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BillingEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge.TestWordData;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends HomeBase {
    private final List<Boolean> downloaded = new ArrayList<>();
    /**
     * Each reported download result is collected, and setup waits until one of the results is
     * true.
     */
    private final ObserverInterface<Boolean> observer = (sender, ok) -> downloaded.add(ok);

    /** Logged in and the pair's words stored, with no sound download running. */
    @Before
    public void wordsStored() {
        loginScreen();
        // The observer is added before the download starts, so a result that arrives quickly is
        // not lost.
        NotificationCenter.learningLanguageDownloaded.addObserver(observer);
        WApp.inst.downloadLanguageManager.startDownload();
        waitUntil("words", () -> downloaded.contains(true));
    }

    private static Library library(int id) {
        // Looks up a library by its library_id and then loads its related groups and words, which
        // the lock and count checks walk through.
        Library lib = DbRecord.getFirstByQueryWithoutRelatedData(Library.class,
                "SELECT * FROM learning_library WHERE library_id = ?", new String[]{String.valueOf(id)});
        lib.loadRelatedData();
        return lib;
    }

    private static ArrayList<Word> words(int... libraries) {
        // Joins the words of the given libraries in the order the ids are passed.
        ArrayList<Word> all = new ArrayList<>();
        for (int id : libraries) {
            all.addAll(Word.getAllByLibraryId(id));
        }
        return all;
    }

    @Test
    public void freeAndLockedLibraries() {
        Library numbers = library(1), colours = library(2), animals = library(3), food = library(4);
        // Of libraries 1 to 4, libraries 1 and 3 are free and libraries 2 and 4 are not.
        assertTrue(BuyHelper.isLibraryFree(numbers) && BuyHelper.isLibraryFree(animals));
        assertFalse(BuyHelper.isLibraryFree(colours) || BuyHelper.isLibraryFree(food));
        assertTrue(BuyHelper.isLibraryUnlocked(numbers) && BuyHelper.isGroupUnlocked(numbers.groups.get(1)));
        assertFalse(BuyHelper.isLibraryUnlocked(colours) || BuyHelper.isGroupUnlocked(colours.groups.get(0)));
        assertTrue(BuyHelper.isWordUnlocked(numbers.groups.get(0).words.get(0)));
        assertFalse(BuyHelper.isWordUnlocked(food.groups.get(1).words.get(0)));
        // A library built only in memory, with an id that is not stored, counts as unlocked
        // because its userId is the current user.
        Library own = new Library();
        own.libraryId = 999;
        own.categoryId = numbers.categoryId;
        own.userId = WApp.inst.user.id;
        assertTrue(BuyHelper.isLibraryUnlocked(own));

        // Only listed discounts map to a value: 30 and 100 for QR, 50 for languages. The values 35
        // and 0 for QR and 30 for languages give null.
        assertEquals(BillingEnum.QR_CODE_30, BuyHelper.getBillingEnumForDiscountQR(30));
        assertEquals(BillingEnum.QR_CODE_100, BuyHelper.getBillingEnumForDiscountQR(100));
        assertNull(BuyHelper.getBillingEnumForDiscountQR(35));
        assertNull(BuyHelper.getBillingEnumForDiscountQR(0));
        assertEquals(BillingEnum.LANGUAGE_PROMO_2, BuyHelper.getBillingEnumForDiscountLanguage(50));
        assertNull(BuyHelper.getBillingEnumForDiscountLanguage(30));

        // the target language bought unlocks everything
        WApp.inst.user.boughtLanguage.put(7, new Language());
        // After that put, the locked library, group and word checks pass as well.
        assertTrue(BuyHelper.isLibraryUnlocked(colours) && BuyHelper.isGroupUnlocked(food.groups.get(0)));
        assertTrue(BuyHelper.isWordUnlocked(food.groups.get(1).words.get(0)));
    }

    @Test
    public void selectionAndTests() {
        // Two calls return the same user_learn row and only one row exists, so repeated calls do
        // not add rows.
        assertEquals(LearningHelper.getUserLearn().id, LearningHelper.getUserLearn().id);
        assertEquals(1, DbRecord.getCount("user_learn"));
        Category levels = LearningHelper.getCategoryWithoutData(LearningHelper.CategoriesTAG.WORDS_BY_LEVEL);
        Category topics = LearningHelper.getCategoryWithoutData(LearningHelper.CategoriesTAG.WORDS_BY_TOPIC);
        assertEquals("Levels", levels.categoryName);
        assertEquals("Topics", topics.categoryName);
        Library numbers = library(1), colours = library(2);

        // mergeUserLearnWords(scope, chosen) sets the selection for the words in scope. Here the
        // scope is libraries 1 and 2 and the chosen words are all of library 1, which gives 6 in
        // Numbers and 0 in Colours.
        LearningHelper.mergeUserLearnWords(words(1, 2), words(1));
        assertEquals(6, LearningHelper.getWordsCount(numbers));
        assertEquals(0, LearningHelper.getWordsCount(2));
        assertEquals(1, LearningHelper.getSelectedLibraries(levels).size());
        assertEquals(2, LearningHelper.getSelectedGroups(numbers).size());
        assertEquals(3, LearningHelper.getSelectedWords(numbers.groups.get(0)).size());
        // a narrower scope changes only its own words and keeps the rest
        ArrayList<Word> second = numbers.groups.get(1).words;
        // The scope is Numbers' second group and only its first word is chosen. Numbers goes from
        // 6 to 4, the first group's 3 words plus 1.
        LearningHelper.mergeUserLearnWords(second, new ArrayList<>(second.subList(0, 1)));
        assertEquals(4, LearningHelper.getWordsCount(numbers));
        assertEquals(1, LearningHelper.getWordsCount(numbers.groups.get(1)));
        // With both libraries in scope and all their words chosen, the total is 6 + 5 = 11.
        LearningHelper.mergeUserLearnWords(words(1, 2), words(1, 2));
        assertEquals(11, LearningHelper.getUserLearn().wordsToLearn.size());
        assertEquals(5, LearningHelper.getWordsCount(colours));
        // choosing in another category drops the selection of this one
        LearningHelper.mergeUserLearnWords(words(3, 4), words(3));
        assertEquals(0, LearningHelper.getWordsCount(numbers));
        assertEquals(5, LearningHelper.getWordsCount(3));
        assertEquals(5, LearningHelper.getUserLearn().wordsToLearn.size());

        // No test exists at first. Assigning the first group creates a test with its 3 words, and
        // the group counts as passed only once passed is saved with update().
        assertNull(LearningHelper.getTest());
        Group group = numbers.groups.get(0);
        LearningHelper.assignUserTestForTesting(group);
        UserTest test = LearningHelper.getTest();
        assertEquals(3, test.wordsToTest.size());
        assertFalse(LearningHelper.isGroupPassed(group));
        test.passed = true;
        test.update();
        assertTrue(LearningHelper.isGroupPassed(group));
        assertFalse(LearningHelper.isGroupPassed(numbers.groups.get(1)));
    }

    @Test
    public void testChoicesHoldTheAnswerOnce() {
        // Lists of 2 to 5 words are tried. Choices are capped at 4, so n words give min(n, 4)
        // choices, and 5 words give 4. Exactly one choice is marked true.
        for (int n = 2; n <= 5; n++) {
            ArrayList<UserWord> list = new ArrayList<>();
            for (Word w : words(1).subList(0, n)) {
                UserWord uw = new UserWord();
                uw.id = w.id;
                uw.nativeLanguageWord = w.nativeLanguageWord;
                uw.targetLanguageWord = w.targetLanguageWord;
                list.add(uw);
            }
            for (UserWord uw : list) {
                TestWordData data = TestWordData.generateTestWordData(uw, list);
                assertEquals(Math.min(n, 4), data.choises.size());
                assertEquals(1, data.choises.values().stream().filter(b -> b).count());
                assertTrue(data.isCorrect(uw.nativeLanguageWord));
                // The counter is the word's 1-based position over the list size, so the second of
                // five reads 2/5.
                assertEquals((list.indexOf(uw) + 1) + "/" + n, data.counter);
            }
        }
    }

    @Test
    public void stoppedSoundQueueStaysStopped() throws Exception {
        // Queues the sounds of libraries 1, 3 and 5 and stops the queue at once. Three seconds
        // later, no more than one word may be marked downloaded.
        WApp.inst.soundManager.setWordsToDownload(words(1, 3, 5));
        WApp.inst.soundManager.stop();
        Thread.sleep(3000);
        assertTrue(DbRecord.getCount("learning_word", "downloaded = 1", null) <= 1);
    }
}
