/*
 * Holds one word pair, native and target, as a row of learning_word linked to a group, library and
 * user. Words come from catalogue JSON (deserialize), from user JSON (deserializeForUser) or from
 * rows through byDb. The JSON paths fill only the id and the two strings, so group, library, user
 * and download state must be set before insert. A row is identified by word id together with group
 * id, and a shared static counter advanced on each insert drives progress notifications.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Word extends DbRecord {

    /**
     * Id of this word.
     */
    public int id;

    /**
     * Together with id, forms the key used by update and delete, so one word id can sit in several
     * groups.
     */
    public int groupId;

    public int libraryId;

    public int userId;

    /**
     * Saved as the downloaded column, which getAllDownloaded and getAllNotDownloaded filter as 1
     * or 0.
     */
    public boolean downloaded;

    /**
     * Word in the native language.
     */
    public String nativeLanguageWord;

    /**
     * Word in the target language (the one being learned).
     */
    public String targetLanguageWord;

    public void deserialize(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.nativeLanguageWord = object.getString("nativeLanguage");
        this.targetLanguageWord = object.getString("targetLanguage");
    }

    public void deserializeForUser(JSONObject object) throws JSONException {
        this.nativeLanguageWord = object.getString("nativeLanguage");
        this.targetLanguageWord = object.getString("targetLanguage");

        // The word id comes from pivot.wordId, not from a top-level "id".
        JSONObject pivot = object.getJSONObject("pivot");
        this.id = pivot.getInt("wordId");
    }

    /**
     * Identifies items by the id.
     *
     * @return id of object (word id)
     */
    public Object getId() {
        return id;
    }

    public void byDb(WDbCursor cursor) {
        this.id = cursor.intForColumn("word_id");
        this.groupId = cursor.intForColumn("group_id");
        this.libraryId = cursor.intForColumn("library_id");
        this.userId = cursor.intForColumn("user_id");
        this.downloaded = cursor.boolForColumn("downloaded");
        this.nativeLanguageWord = cursor.stringForColumn("native_word");
        this.targetLanguageWord = cursor.stringForColumn("target_word");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        values.put("group_id", groupId);
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("downloaded", downloaded);
        values.put("native_word", nativeLanguageWord);
        values.put("target_word", targetLanguageWord);

        long nId = 0;
        try {
            nId = getDatabase().insert("learning_word", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counted even when the insert throws, since this runs after the catch. Every 500th call,
        // e.g. the 500th and 1000th, logs and notifies downloadedWordsCount observers with the
        // running total.
        counter++;
        if (counter % 500 == 0) {
            Log.d("WORD COUNTER: ", String.valueOf(counter));
            NotificationCenter.downloadedWordsCount.notifyObservers(this, counter);
        }


        return nId;
    }

    /**
     * Shared across all Word objects and never reset in this class, so the total keeps running
     * across separate downloads.
     */
    public static int counter = 0;

    public long update() {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        values.put("group_id", groupId);
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("downloaded", downloaded);
        values.put("native_word", nativeLanguageWord);
        values.put("target_word", targetLanguageWord);

        long nId = 0;
        String where = "word_id = ? AND group_id = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(groupId)};
        try {
            nId = getDatabase().update("learning_word", values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nId;
    }

    public long delete() {
        String where = "word_id = ? AND group_id = ?";
        String[] args = new String[]{String.valueOf(id), String.valueOf(groupId)};
        return getDatabase().delete("learning_word", where, args);
    }

    /**
     * A word counts as a user word whenever userId is not 0, which is the default for JSON-loaded
     * words until it is set.
     */
    public boolean isUserLib() {
        return userId != 0;
    }

    public static ArrayList<Word> getAllByGroupId(int groupId) {
        String[] args = new String[]{String.valueOf(groupId)};
        return Word.getAllByQuery(Word.class, "SELECT * FROM learning_word WHERE group_id = ?", args);
    }

    /**
     * Ordered by group id so the words of one group come out together.
     */
    public static ArrayList<Word> getAllNotDownloaded() {
        return getAllByQuery(Word.class, "SELECT * FROM learning_word WHERE downloaded = 0 ORDER BY group_id ASC", null);
    }

    public static ArrayList<Word> getAllDownloaded() {
        return getAllByQuery(Word.class, "SELECT * FROM learning_word WHERE downloaded = 1", null);
    }

    /**
     * Joins on library id alone, so a word is returned once for each learning_library row with
     * that library id in the category.
     */
    public static ArrayList<Word> getAllByCategoryId(int categoryId) {
        String[] args = new String[]{String.valueOf(categoryId)};
        String sql = "SELECT lw.* " +
                "FROM learning_word AS lw " +
                "JOIN learning_library AS ll ON lw.library_id = ll.library_id " +
                "WHERE ll.category_id = ?";
        return Word.getAllByQuery(Word.class, sql, args);
    }

    public static ArrayList<Word> getAllByLibraryId(int libraryId) {
        String[] args = new String[]{String.valueOf(libraryId)};
        String sql = "SELECT * FROM learning_word WHERE library_id = ?";
        return getAllByQuery(Word.class, sql, args);
    }
}
