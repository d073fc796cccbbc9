/*
 * Represents one group of words inside a library, parsed from catalogue or user JSON or read from
 * the learning_group table. insert writes the group row and then each word stamped with the insert
 * result, the libraryId and the userId. delete removes the row and then the words held in memory.
 * The count helpers query learning_word by groupId, so groupId must be set before they are called.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends DbRecord {

    public ArrayList<Word> words;

    public int libraryId;
    public int groupId;
    public int userId;

    public boolean downloaded;

    public Group() {
        words = new ArrayList<>();
    }

    /**
     * Parses only the items array into words. groupId, libraryId and userId are left for the
     * caller to set.
     */
    public void deserialize(JSONObject jo) throws JSONException {

        JSONArray wJa = jo.getJSONArray("items");
        for (int i = 0; i < wJa.length(); i++) {
            JSONObject wJo = wJa.getJSONObject(i);
            Word w = new Word();
            w.deserialize(wJo);
            words.add(w);
        }
    }

    /**
     * Unlike deserialize, this also reads the group id and parses a words array using each word's
     * user variant.
     */
    public void deserializeForUser(JSONObject grJo) throws JSONException {
        groupId = grJo.getInt("id");

        JSONArray wJa = grJo.getJSONArray("words");
        for (int i = 0; i < wJa.length(); i++) {

            JSONObject jo = wJa.getJSONObject(i);

            Word w = new Word();
            w.deserializeForUser(jo);

            words.add(w);
        }
    }

    @Override
    public void loadRelatedData() {
        super.loadRelatedData();

        // Replaces the in-memory words with those stored for this groupId.
        words = Word.getAllByGroupId(groupId);
    }

    @Override
    public Object getId() {
        return groupId;
    }

    @Override
    public void byDb(WDbCursor cursor) {
        libraryId = cursor.intForColumn("library_id");
        groupId = cursor.intForColumn("group_id");
        userId = cursor.intForColumn("user_id");
        downloaded = cursor.boolForColumn("downloaded");
    }

    @Override
    public long insert() {
        ContentValues values = new ContentValues();

        // group_id is not among the values written. The words below take the value insert returns
        // as their groupId instead.
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("downloaded", downloaded);

        long result = 0;

        try {
            result = getDatabase().insert("learning_group", null, values);

            for (Word w : words) {
                // Each word gets the insert result cast to int, plus this group's libraryId and
                // userId. If the insert throws, no word is written and 0 is returned.
                w.groupId = (int) result;
                w.libraryId = libraryId;
                w.userId = userId;
                w.insert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public long update() {

        ContentValues values = new ContentValues();

        values.put("library_id", libraryId);
        values.put("downloaded", downloaded);
        values.put("user_id", userId);

        String gS = String.valueOf(groupId);
        String lS = String.valueOf(libraryId);

        long result = 0;
        try {
            // Rows are matched on libraryId and groupId, and groupId itself is not changed. 0 is
            // returned when the update throws.
            result = getDatabase().update("learning_group", values, "library_id = ? AND group_id = ?", new String[]{lS, gS});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public long delete() {
        String gS = String.valueOf(groupId);
        String lS = String.valueOf(libraryId);

        long res = getDatabase().delete("learning_group", "library_id = ? AND group_id = ?", new String[]{lS, gS});

        // Only the words currently loaded are deleted, so call loadRelatedData first to reach
        // every stored word.
        for (Word word : words) {
            word.delete();
        }

        return res;
    }

    public static ArrayList<Group> getGroupsByLibraryId(int libraryId) {
        String libS = String.valueOf(libraryId);

        return getAllByQuery(Group.class, "SELECT * FROM learning_group WHERE library_id = ?", new String[]{libS});
    }

    public static Group getById(int groupId) {
        String gS = String.valueOf(groupId);

        // Returns the first group with this id, or null when none exists. The match ignores
        // libraryId.
        ArrayList<Group> gr = getAllByQuery(Group.class, "SELECT * FROM learning_group WHERE group_id = ?", new String[]{gS});

        return gr.size() == 0 ? null : gr.get(0);
    }

    public int getCountForWords() {
        String gS = String.valueOf(groupId);
        return getCount("learning_word", "group_id = ?", new String[]{gS});

    }

    public int getCountForDownloaded() {
        String gS = String.valueOf(groupId);
        // Counts stored words of this group flagged downloaded = 1, whatever library or user they
        // belong to.
        return getCount("learning_word", "group_id = ? AND downloaded = 1", new String[]{gS});
    }

    public boolean areAllWordsDownloaded() {
        // Compares the in-memory word count with the stored downloaded count, so the words must be
        // loaded first. For example, 12 loaded words with 12 downloaded rows gives true, and an
        // empty list with no downloaded rows also gives true.
        return words.size() == getCountForDownloaded();
    }
}
