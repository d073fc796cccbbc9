/*
 * Represents one test run for a user and a pair of main and target language ids, stored in
 * user_test with a passed flag. The words under test are user_word rows tagged TEST with parent_id
 * equal to id, so insert must run before insertWords to supply that id. Each word's answer state
 * lives in UserWord.type: refreshTestState resets it to UNKNOWN, and getCorrectCount and
 * isTestPassed read it from the loaded list.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.user_learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

public class UserTest extends DbRecord {

    public int id;
    public int userId;
    public int mainLanguageId;
    public int targetLanguageId;
    public boolean passed;
    public final int tag = UserWordTag.TEST;

    /**
     * Null until loadRelatedData or insertWords runs; refreshTestState, getCorrectCount,
     * isTestPassed and delete all iterate it.
     */
    public ArrayList<UserWord> wordsToTest;

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public void byDb(WDbCursor c) {
        id = c.intForColumn("id");
        userId = c.intForColumn("user_id");
        mainLanguageId = c.intForColumn("main_language_id");
        targetLanguageId = c.intForColumn("target_language_id");
        passed = c.boolForColumn("passed");
    }

    @Override
    public void loadRelatedData() {
        wordsToTest = UserWord.getAllByParentId(id, tag);
    }

    @Override
    public long insert() {
        ContentValues contentValues = new ContentValues();
        long insertedId = 0;
        contentValues.put("user_id", userId);
        contentValues.put("main_language_id", mainLanguageId);
        contentValues.put("target_language_id", targetLanguageId);
        contentValues.put("passed", passed);
        try {
            insertedId = getDatabase().insert("user_test", null, contentValues);
            // Keeps the new row id for use as parent_id by insertWords.
            id = (int) insertedId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    @Override
    public long update() {
        ContentValues contentValues = new ContentValues();
        long insertedId = 0;
        contentValues.put("user_id", userId);
        contentValues.put("main_language_id", mainLanguageId);
        contentValues.put("target_language_id", targetLanguageId);
        contentValues.put("passed", passed);
        try {
            insertedId = getDatabase().update("user_test", contentValues, "id = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    /**
     * Sets every loaded word back to UNKNOWN and writes it, then reloads from the database.
     */
    public void refreshTestState() {
        for (UserWord uw : wordsToTest) {
            uw.type = UserWordTag.UNKNOWN;
            uw.update();
        }
        loadRelatedData();
    }

    /**
     * Each word becomes a TEST row under this test; type is not written by insert.
     */
    public void insertWords(ArrayList<Word> words) {
        for (Word w : words) {
            UserWord uw = new UserWord();
            uw.id = w.id;
            uw.parentId = id;
            uw.libraryId = w.libraryId;
            uw.groupId = w.groupId;
            uw.userId = w.userId;
            uw.tag = tag;
            uw.nativeLanguageWord = w.nativeLanguageWord;
            uw.targetLanguageWord = w.targetLanguageWord;
            uw.insert();
        }
        loadRelatedData();
    }

    /**
     * Counts only words whose stored type is CORRECT; UNKNOWN and WRONG do not count.
     */
    public int getCorrectCount() {
        int qt = 0;
        for (UserWord uw : wordsToTest) {
            if (uw.type == UserWordTag.CORRECT) {
                qt++;
            }
        }
        return qt;
    }

    public boolean isTestPassed() {
        // Passed only when every word is correct: 5 words with 4 correct gives false; an empty
        // list gives 0 == 0, so true.
        return wordsToTest.size() == getCorrectCount();
    }

    @Override
    public long delete() {
        for (UserWord uw : wordsToTest) {
            uw.delete();
        }
        return getDatabase().delete("user_test", "id = ?", new String[]{String.valueOf(id)});

    }

    /**
     * A user may have several tests for the same language pair, so all matches are returned.
     */
    public static ArrayList<UserTest> getTestsByUserId(int userId, int mId, int tId) {
        String userIdS = String.valueOf(userId);
        String mIdS = String.valueOf(mId);
        String tIdS = String.valueOf(tId);
        return getAllByQuery(UserTest.class, "SELECT * FROM user_test WHERE user_id = ? AND main_language_id = ? AND target_language_id = ?", new String[]{userIdS, mIdS, tIdS});

    }

}
