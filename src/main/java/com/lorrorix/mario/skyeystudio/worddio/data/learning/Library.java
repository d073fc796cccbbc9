/*
 * Maps a learning library to rows of the learning_library table and keeps its groups as a child
 * list. A library is filled from JSON or from a cursor through byDb, after which loadRelatedData
 * pulls its groups from the database. deserialize reads catalogue data, and deserializeForUser
 * reads a user's library and also stamps the user category and user id. insert and delete cascade
 * to the groups held in memory. The static helpers run parameterised queries or counts against
 * learning_library, learning_group and learning_word.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Library extends DbRecord {

    /**
     * Unique id of library.
     */
    public int libraryId;

    /**
     * Number-identifier of the general category, to which belongs this library.
     */
    public int categoryId;

    /**
     * Owner of the library; stays 0 unless set by deserializeForUser or read from the user_id
     * column.
     */
    public int userId;

    /**
     * Category id assigned to the user libraries.
     */
    public static int userCategoryId = 999999999;

    /**
     * Name of library.
     */
    public String libraryName;

    /**
     * Filled by the deserialize methods, which append to it, or replaced wholesale by
     * loadRelatedData; insert and delete walk this list, so it must hold the groups before those
     * calls.
     */
    public ArrayList<Group> groups = new ArrayList<>();

    /**
     * Reads catalogue JSON: the id comes from "libraryId" and the groups from the "words" array,
     * while categoryId and userId keep their previous values. Groups are appended, so calling this
     * twice on one object holds each group twice.
     */
    public void deserialize(JSONObject o) throws JSONException {
        this.libraryId = o.getInt("libraryId");
        this.libraryName = o.getString("libraryName");

        JSONArray groupsArray = o.getJSONArray("words");

        // parsing groups
        if (groupsArray != null) {
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject groupObject = groupsArray.getJSONObject(i);
                Group group = new Group();
                group.deserialize(groupObject);
                groups.add(group);
            }
        }
    }

    /**
     * Reads a user's library JSON, where the id is under "id" and groups under "groups", and sets
     * categoryId to userCategoryId, so once inserted the library is returned by
     * getLibrariesByCategory(userCategoryId).
     */
    public void deserializeForUser(int userId, JSONObject o) throws JSONException {
        this.libraryId = o.getInt("id");
        this.libraryName = o.getString("libraryName");

        this.categoryId = Library.userCategoryId;

        this.userId = userId;

        JSONArray groupArray = o.getJSONArray("groups");
        for (int i = 0; i < groupArray.length(); i++) {
            JSONObject groupObject = groupArray.getJSONObject(i);
            Group group = new Group();
            group.deserializeForUser(groupObject);
            groups.add(group);
        }
    }

    @Override
    public void loadRelatedData() {
        super.loadRelatedData();

        // Replaces any groups already in the list with those stored under this libraryId.
        groups = Group.getGroupsByLibraryId(libraryId);
    }

    /**
     * Identifies items by the id.
     *
     * @return id of object (libraryId)
     */
    public Object getId() {
        return libraryId;
    }

    public void byDb(WDbCursor cursor) {
        this.categoryId = cursor.intForColumn("category_id");
        this.libraryId = cursor.intForColumn("library_id");
        this.userId = cursor.intForColumn("user_id");
        this.libraryName = cursor.stringForColumn("library_name");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("library_name", libraryName);

        // Stays 0 if an exception is thrown before the library row is written.
        long nId = 0;
        try {
            nId = getDatabase().insert("learning_library", null, values);
            // Each group gets this library's id and owner before its own insert, so it is stored
            // under this library; the method returns only the library row's id, not the group
            // results.
            for (Group g : groups) {
                g.libraryId = libraryId;
                g.userId = userId;
                g.insert();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return nId;
    }

    public long update() {
        return 0;
    }

    @Override
    public long delete() {
        // Deletes by library id and category id together, so a row with the same library id in
        // another category stays; group rows go only if the groups are loaded in the list.
        String[] args = new String[]{String.valueOf(libraryId), String.valueOf(categoryId)};
        long res = getDatabase().delete("learning_library", "library_id = ? AND category_id = ?", args);
        for (Group g : groups) {
            g.delete();
        }

        return res;
    }

    public static Library getLibById(int libId) {
        String[] args = new String[]{String.valueOf(libId)};
        String sql = "SELECT * FROM learning_library WHERE library_id = ?";
        return getFirstByQuery(Library.class, sql, args);
    }

    public static ArrayList<Library> getByUserId(int userId) {
        String[] args = new String[]{String.valueOf(userId)};
        String sql = "SELECT * FROM learning_library WHERE user_id = ?";
        return getAllByQuery(Library.class, sql, args);
    }


    /**
     * @param categoryId Category id.
     * @return List of libraries (with related data) in this category.
     */
    public static ArrayList<Library> getLibrariesByCategory(int categoryId) {
        String[] args = new String[]{String.valueOf(categoryId)};
        String sql = "SELECT * FROM learning_library WHERE category_id = ?";
        return getAllByQuery(Library.class, sql, args);
    }

    /**
     * @param categoryId Category id.
     * @return List of libraries, (without related data) in this category.
     */
    public static ArrayList<Library> getLibrariesByCategoryWithoutRelatedData(int categoryId) {
        String[] args = new String[]{String.valueOf(categoryId)};
        String sql = "SELECT * FROM learning_library WHERE category_id = ?";
        return getAllByQueryWithoutRelatedData(Library.class, sql, args);
    }

    public int getWordsCountInLibrary() {
        String[] args = new String[]{String.valueOf(libraryId)};
        String where = "library_id = ?";
        return getCount("learning_word", where, args);
    }

    public static int getWordsCountInLibrary(int libId) {
        String[] args = new String[]{String.valueOf(libId)};
        return getCount("learning_word", "library_id = ?", args);
    }

    /**
     * Compares downloaded groups with all groups of this library; e.g. 3 of 5 downloaded gives
     * false, and a library with no groups gives 0 == 0, so true.
     */
    public boolean isDownloaded() {
        String[] args = new String[]{String.valueOf(libraryId)};
        String where = "library_id = ? AND downloaded = 1";
        int downloaded = getCount("learning_group", where, args);
        where = "library_id = ?";
        int total = getCount("learning_group", where, args);

        return downloaded == total;
    }

    /**
     * True when at least one learning_library row matches both the library id and the user id.
     */
    public static boolean isUserLibraryExisting(int libraryId, int userId) {
        String[] args = new String[]{String.valueOf(libraryId), String.valueOf(userId)};
        int count = getCount("learning_library", "library_id = ? AND user_id = ?", args);
        return count > 0;
    }

    public static Library getLibraryByInfo(int libraryId, int userId) {
        String[] args = new String[]{String.valueOf(libraryId), String.valueOf(userId)};
        String sql = "SELECT * FROM learning_library WHERE library_id = ? AND user_id = ?";
        return getFirstByQuery(Library.class, sql, args);
    }
}
