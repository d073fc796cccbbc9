/*
 * Records the native and target language ids of a user library in user_library_language_id, keyed
 * by library id. Objects come from JSON through deserialize or from rows through byDb, and insert
 * writes a new row. The static helpers fetch the first row for a library or remove every row for
 * it.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLibraryLanguageId extends DbRecord {


    public int id;
    public int libraryId;
    public int mainLanguageId;
    public int targetLanguageId;

    /**
     * The JSON "id" is the library id, not this row's id, and "nativeLanguageId" fills
     * mainLanguageId; id stays unset.
     */
    public void deserialize(JSONObject o) throws JSONException {
        libraryId = o.getInt("id");
        mainLanguageId = o.getInt("nativeLanguageId");
        targetLanguageId = o.getInt("targetLanguageId");
    }

    /**
     * Identifies items by the id.
     *
     * @return id of object (id)
     */
    public Object getId() {
        return id;
    }

    public void byDb(WDbCursor cursor) {
        id = cursor.intForColumn("id");
        libraryId = cursor.intForColumn("library_id");
        mainLanguageId = cursor.intForColumn("main_language_id");
        targetLanguageId = cursor.intForColumn("target_language_id");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("library_id", libraryId);
        values.put("main_language_id", mainLanguageId);
        values.put("target_language_id", targetLanguageId);

        // There is no try block here, unlike the other records, so exceptions from the insert
        // reach the caller.
        long nId = getDatabase().insert("user_library_language_id", null, values);

        return nId;
    }

    public long update() {
        return 0;
    }

    public long delete() {
        String where = "id = ?";
        String[] args = new String[]{String.valueOf(id)};

        return getDatabase().delete("user_library_language_id", where, args);
    }

    public static void deleteUserLibraryLanguageId(int libraryId) {
        String sqlDelete = "DELETE FROM user_library_language_id WHERE library_id = " + String.valueOf(libraryId);
        getDatabase().execSQL(sqlDelete);
    }

    /**
     * Returns the first matching row; several rows per library can exist, since insert does not
     * check for an existing one.
     */
    public static UserLibraryLanguageId getUserLibraryLanguageId(int libraryId) {
        String[] args = new String[]{String.valueOf(libraryId)};
        return getFirstByQuery(UserLibraryLanguageId.class,
                "SELECT * FROM user_library_language_id WHERE library_id = ?", args);
    }

}
