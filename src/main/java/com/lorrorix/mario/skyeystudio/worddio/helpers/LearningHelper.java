/*
 * Gives screens the learning data for the logged-in user's current language pair. Each query reads
 * user.id, mainLanguageId and targetLanguageId from WApp.inst.user at call time, so switching the
 * user or the pair changes all results. getUserLearn creates the learn list when it is first
 * needed, and the count and selection helpers reach it through getLearn, which loads it without
 * its words. The current test is tracked through the CURRENT_TEST_ID setting:
 * assignUserTestForTesting writes it and getTest reads it.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserLearn;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserTest;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWordTag;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;

import java.util.ArrayList;

/**
 * Learning data of the logged-in user (WApp.inst.user) and the user's language pair.
 */
public class LearningHelper {

    /**
     * Each tag maps to the category name that getCategoryWithoutData passes to the lookup, e.g.
     * WORDS_BY_TOPIC to Topics.
     */
    public enum CategoriesTAG {
        WORDS_BY_LEVEL("Levels"), WORDS_BY_TOPIC("Topics"), WORDS_BY_PHRASES("Phrases");

        private final String categoryName;

        CategoriesTAG(String categoryName) {
            this.categoryName = categoryName;
        }
    }

    public static Category getCategoryWithoutData(CategoriesTAG tag) {
        return Category.getCategoryByNameWithoutRelatedData(tag.categoryName);
    }

    /**
     * The stored pair without its content tree; a pair not stored yet gives an unsaved instance.
     */
    public static LearningLanguage getLearningLanguage() {
        User user = WApp.inst.user;
        // Matches on both ids in this order, so the same two languages the other way round are a
        // separate row.
        LearningLanguage language = DbRecord.getFirstByQueryWithoutRelatedData(LearningLanguage.class,
                "SELECT * FROM learning_language WHERE native_language = ? AND target_language = ?",
                new String[]{String.valueOf(user.mainLanguageId), String.valueOf(user.targetLanguageId)});
        // The new instance is not inserted; only its two language ids are set.
        if (language == null) {
            language = new LearningLanguage();
            language.nativeLanguage = user.mainLanguageId;
            language.targetLanguage = user.targetLanguageId;
        }
        return language;
    }

    /**
     * The stored learn list of the user and pair, inserted when there is none.
     */
    public static synchronized UserLearn getUserLearn() {
        User user = WApp.inst.user;
        // The method is synchronized, so look-up and insert act as one step and two threads
        // calling it at once do not both find nothing and insert two lists.
        UserLearn learn = UserLearn.getLearnByUserId(user.id, user.mainLanguageId, user.targetLanguageId);
        if (learn == null) {
            learn = new UserLearn();
            learn.userId = user.id;
            learn.mainLanguageId = user.mainLanguageId;
            learn.targetLanguageId = user.targetLanguageId;
            learn.insert();
        }
        return learn;
    }

    /**
     * The learn list without its words, for the queries that only need its id.
     */
    private static UserLearn getLearn() {
        User user = WApp.inst.user;
        UserLearn learn = DbRecord.getFirstByQueryWithoutRelatedData(UserLearn.class,
                "SELECT * FROM user_learn WHERE user_id = ? AND main_language_id = ? AND target_language_id = ?",
                new String[]{String.valueOf(user.id), String.valueOf(user.mainLanguageId), String.valueOf(user.targetLanguageId)});
        // When the light query finds nothing, getUserLearn creates the list, so callers always get
        // an instance.
        return learn != null ? learn : getUserLearn();
    }

    /**
     * The current test with its words, or null when none is assigned.
     */
    public static UserTest getTest() {
        // -1 means no test is assigned; the setting is cast to int, so it must hold an integer.
        int id = (int) AppSettings.getSetting(AppSettings.Settings.CURRENT_TEST_ID);
        if (id == -1) {
            return null;
        }
        return DbRecord.getFirstByQuery(UserTest.class, "SELECT * FROM user_test WHERE id = ?",
                new String[]{String.valueOf(id)});
    }

    public static void assignUserTestForTesting(Group group) {
        User user = WApp.inst.user;
        // Each call makes a new test; an earlier one stays stored, and only the setting moves to
        // the new id, written after the test and its words are stored.
        UserTest test = new UserTest();
        test.userId = user.id;
        test.mainLanguageId = user.mainLanguageId;
        test.targetLanguageId = user.targetLanguageId;
        test.insert();
        test.insertWords(group.words);
        AppSettings.setSetting(AppSettings.Settings.CURRENT_TEST_ID, test.id);
    }

    /**
     * True when a passed test of the user holds a word of the group.
     */
    public static boolean isGroupPassed(Group group) {
        User user = WApp.inst.user;
        // Counts user_word rows tagged TEST for the group whose parent is a passed test of this
        // user and pair; a single row is enough.
        return DbRecord.getCount("user_word", "tag = ? AND group_id = ? AND parent_id IN "
                        + "(SELECT id FROM user_test WHERE passed = 1 AND user_id = ? AND main_language_id = ? AND target_language_id = ?)",
                new String[]{String.valueOf(UserWordTag.TEST), String.valueOf(group.groupId), String.valueOf(user.id),
                        String.valueOf(user.mainLanguageId), String.valueOf(user.targetLanguageId)}) > 0;
    }

    public static int getWordsCount(Library library) {
        // The getWordsCount overloads count the learn list's selected words within a library, a
        // group or a library id.
        return getLearn().getCountForSelectedWords(library);
    }

    public static int getWordsCount(Group group) {
        return getLearn().getCountForSelectedWords(group);
    }

    public static int getWordsCount(int libraryId) {
        return getLearn().getCountForSelectedWord(libraryId);
    }

    public static ArrayList<Word> getSelectedWords(Group group) {
        return getLearn().getSelectedWords(group);
    }

    public static ArrayList<Group> getSelectedGroups(Library library) {
        return getLearn().getSelectedGroups(library);
    }

    public static ArrayList<Library> getSelectedLibraries(Category category) {
        return getLearn().getSelectedLibraries(category);
    }

    /**
     * Stores selected as the chosen words among all.
     */
    public static void mergeUserLearnWords(ArrayList<Word> all, ArrayList<Word> selected) {
        // An empty all list skips the update, and with it the creation of a learn list through
        // getLearn.
        if (!all.isEmpty()) {
            getLearn().updateWords(all, selected);
        }
    }

    public static void deleteLanguageRelatedData() {
        LearningLanguage.deleteLearningLanguage();
        WApp.inst.soundManager.deleteLanguageFiles();
    }

    public static void deleteUserLibraryRelatedData(int libraryId) {
        // The user's selections in the library are removed before the library itself.
        getLearn().deleteUserLibData(libraryId);
        LearningLanguage.deleteUserLibrary(libraryId);
    }
}
