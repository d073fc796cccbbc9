/*
 * Maps one row of user_word: a copy of a learning word's ids and both spellings, attached to a
 * parent UserLearn or UserTest through parent_id and tag. Rows are identified by the triple
 * word_id, parent_id and tag, so one word can appear in a learning selection and in a test at
 * once. Instance methods read and write a single row; the static helpers run filtered counts,
 * selections and deletes for UserLearn.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.user_learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;

import java.util.ArrayList;

public class UserWord extends DbRecord {

    /**
     * Holds the word_id column, the learning word's id, which by itself does not identify a row.
     */
    public int id;
    public int parentId;
    public int libraryId;
    public int userId;
    /**
     * LEARN or TEST; tells whether parent_id refers to a user_learn or a user_test row.
     */
    public int tag;
    public int groupId;
    public String nativeLanguageWord;
    public String targetLanguageWord;
    /**
     * Answer state (UNKNOWN, WRONG or CORRECT), written only by update.
     */
    public int type;

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public void byDb(WDbCursor c) {
        id = c.intForColumn("word_id");
        parentId = c.intForColumn("parent_id");
        groupId = c.intForColumn("group_id");
        libraryId = c.intForColumn("library_id");
        userId = c.intForColumn("user_id");
        tag = c.intForColumn("tag");
        nativeLanguageWord = c.stringForColumn("native_word");
        targetLanguageWord = c.stringForColumn("target_word");
        type = c.intForColumn("type");
    }

    @Override
    public long insert() {
        ContentValues contentValues = new ContentValues();
        long insertedId = 0;
        // type is left out, so a new row takes the column's default.
        contentValues.put("word_id", id);
        contentValues.put("parent_id", parentId);
        contentValues.put("group_id", groupId);
        contentValues.put("library_id", libraryId);
        contentValues.put("user_id", userId);
        contentValues.put("tag", tag);
        contentValues.put("native_word", nativeLanguageWord);
        contentValues.put("target_word", targetLanguageWord);
        try {
            insertedId = getDatabase().insert("user_word", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    @Override
    public long update() {
        ContentValues contentValues = new ContentValues();
        long insertedId = 0;
        contentValues.put("word_id", id);
        contentValues.put("parent_id", parentId);
        contentValues.put("group_id", groupId);
        contentValues.put("library_id", libraryId);
        contentValues.put("user_id", userId);
        contentValues.put("tag", tag);
        contentValues.put("native_word", nativeLanguageWord);
        contentValues.put("target_word", targetLanguageWord);
        contentValues.put("type", type);
        try {
            // Matches on word_id, parent_id and tag, so only this word under this parent and tag
            // changes.
            insertedId = getDatabase().update("user_word", contentValues, "word_id = ? AND parent_id = ? AND tag = ?", new String[]{String.valueOf(id), String.valueOf(parentId), String.valueOf(tag)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    @Override
    public long delete() {
        return getDatabase().delete("user_word", "word_id = ? AND parent_id = ? AND tag = ?", new String[]{String.valueOf(id), String.valueOf(parentId), String.valueOf(tag)});
    }

    public boolean isUserLib() {
        // True exactly when userId is nonzero.
        return userId == 0 ? false : true;
    }

    public static ArrayList<UserWord> getRange(Integer[] ids, int parentId, int tag) {
        String p = String.valueOf(parentId);
        String t = String.valueOf(tag);
        // The IN list is built from ids and appended to the query text; only parent_id and tag are
        // bound as arguments.
        String idStr = StringUtils.generateInClause(ids);
        String query = "SELECT * FROM user_word WHERE parent_id = ? AND tag = ? AND word_id IN " + idStr;
        return getAllByQuery(UserWord.class, query, new String[]{p, t});
    }

    public static ArrayList<UserWord> getAllByParentId(int parentId, int tag) {
        return getAllByQuery(UserWord.class, "SELECT * FROM user_word WHERE parent_id = ? AND tag = ?", new String[]{String.valueOf(parentId), String.valueOf(tag)});
    }

    public static void deleteUserWord(int id) {
        // Removes the word under every parent and tag, not just one.
        getDatabase().execSQL("DELETE FROM user_word WHERE word_id = ?", new String[]{String.valueOf(id)});
    }

    protected static int getCountForSelectedWordsLibrary(int parentId, int tag, int libraryId) {
        String pId = String.valueOf(parentId);
        String t = String.valueOf(tag);
        String lId = String.valueOf(libraryId);
        return getCount("user_word", "parent_id = ? AND tag = ? AND library_id = ?", new String[]{pId, t, lId});
    }

    protected static int getCountForSelectedWordsGroup(int parentId, int tag, int groupId) {
        String pId = String.valueOf(parentId);
        String t = String.valueOf(tag);
        String gId = String.valueOf(groupId);
        return getCount("user_word", "parent_id = ? AND tag = ? AND group_id = ?", new String[]{pId, t, gId});
    }

    protected static ArrayList<Word> getSelectedWords(int parentId, int tag, int groupId) {
        // Joins on learning_word to return full Word objects; GROUP BY lw.word_id gives one row
        // per word even if several user_word rows match.
        String query = "SELECT * FROM learning_word lw JOIN user_word AS uw ON lw.word_id = uw.word_id WHERE uw.parent_id = ? AND uw.tag = ? AND uw.group_id = ? GROUP BY lw.word_id";
        return getAllByQuery(Word.class, query, new String[]{String.valueOf(parentId), String.valueOf(tag), String.valueOf(groupId)});
    }

    protected static ArrayList<Group> getSelectedGroups(int parentId, int tag, int libraryId) {
        String pId = String.valueOf(parentId);
        String t = String.valueOf(tag);
        String lId = String.valueOf(libraryId);
        // The LEFT JOIN keeps every word while COUNT(uw.word_id) counts only matched ones, so a
        // group survives HAVING only when all its words are selected: 5 words with 3 selected
        // gives 5 vs 3, so it is excluded. The outer WHERE then keeps groups of the given library.
        String query = "SELECT * FROM learning_group lg INNER JOIN (SELECT w.group_id FROM learning_word w LEFT JOIN user_word uw ON w.word_id = uw.word_id AND uw.parent_id = ? AND uw.tag = ? GROUP BY w.group_id HAVING COUNT(w.word_id) = COUNT(uw.word_id) )data ON lg.group_id = data.group_id WHERE lg.library_id = ?";
        return getAllByQuery(Group.class, query, new String[]{pId, t, lId});
    }

    protected static ArrayList<Library> getSelectedLibraries(int parentId, int tag, int categoryId) {
        String pId = String.valueOf(parentId);
        String t = String.valueOf(tag);
        String cId = String.valueOf(categoryId);
        // Same full-selection rule as getSelectedGroups, applied per library and filtered by
        // category.
        String query = "SELECT * FROM learning_library ll INNER JOIN (SELECT w.library_id FROM learning_word w LEFT JOIN user_word uw ON w.word_id = uw.word_id AND uw.parent_id = ? AND uw.tag = ? GROUP BY w.library_id HAVING COUNT(w.word_id) = COUNT(uw.word_id) )data ON ll.library_id = data.library_id WHERE ll.category_id = ?";
        return getAllByQuery(Library.class, query, new String[]{pId, t, cId});
    }

    protected static void deleteUserLibraryWords(int parentId, int tag, int libraryId) {
        String parentIdS = String.valueOf(parentId);
        String tagS = String.valueOf(tag);
        String libIdS = String.valueOf(libraryId);
        // Removes all rows of this parent and tag whose library_id matches.
        String query = "DELETE FROM user_word WHERE parent_id = " + parentIdS + " AND tag = " + tagS + " AND library_id = " + libIdS;
        getDatabase().execSQL(query);
    }

}
