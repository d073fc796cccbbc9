/*
 * Stores one download record per user and library in user_library_download_info: library id,
 * owner, name, download time and a QR code string. Rows are read with byDb, and performMerge is
 * the upsert entry point. It looks up the pair (userId, libraryId) and either inserts the new
 * record, or copies its values onto the stored one and updates that row by its id.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class UserLibraryDownloadInfo extends DbRecord {

    public int id;
    public int libraryId;
    public int userId;
    public String libraryName;
    public DateTime timestamp;
    public String qrCode;

    /**
     * Copies every field except id, so the target keeps its own row id for the WHERE clause of
     * update.
     */
    private void passValues(UserLibraryDownloadInfo otherInfo) {
        libraryId = otherInfo.libraryId;
        userId = otherInfo.userId;
        libraryName = otherInfo.libraryName;
        timestamp = otherInfo.timestamp;
        qrCode = otherInfo.qrCode;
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
        userId = cursor.intForColumn("user_id");
        libraryName = cursor.stringForColumn("library_name");
        timestamp = cursor.dateForColumn("download_timestamp");
        qrCode = cursor.stringForColumn("qr_code");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("library_name", libraryName);
        // Stored as epoch milliseconds; this call runs outside the try block, so a null timestamp
        // throws to the caller.
        values.put("download_timestamp", timestamp.getMillis());
        values.put("qr_code", qrCode);

        long nId = 0;
        try {
            nId = getDatabase().insert("user_library_download_info", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nId;
    }

    public long update() {
        ContentValues values = new ContentValues();
        values.put("library_id", libraryId);
        values.put("user_id", userId);
        values.put("library_name", libraryName);
        values.put("download_timestamp", timestamp.getMillis());
        values.put("qr_code", qrCode);

        long nId = 0;
        try {
            String where = "id = ?";
            String[] args = new String[]{String.valueOf(id)};
            nId = getDatabase().update("user_library_download_info", values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nId;
    }

    public long delete() {
        String where = "id = ?";
        String[] args = new String[]{String.valueOf(id)};

        return getDatabase().delete("user_library_download_info", where, args);
    }

    /**
     * Returns every download record of the user, in whatever order the table yields.
     */
    public static ArrayList<UserLibraryDownloadInfo> getAllByUserId(int userId) {
        String[] args = new String[]{String.valueOf(userId)};
        String sql = "SELECT * FROM user_library_download_info WHERE user_id = ?";
        return getAllByQuery(UserLibraryDownloadInfo.class, sql, args);
    }

    public static UserLibraryDownloadInfo getByUserAndLibrary(int userId, int libraryId) {
        String[] args = new String[]{String.valueOf(userId), String.valueOf(libraryId)};
        String sql = "SELECT * FROM user_library_download_info WHERE user_id = ? AND library_id = ?";
        return getFirstByQuery(UserLibraryDownloadInfo.class, sql, args);
    }

    /**
     * If the pair has no row yet, appendedInfo is inserted as is. Otherwise the stored object
     * takes its values and is updated, so repeat merges add no rows for that pair. For example, a
     * second download of library 7 by user 3 refreshes its time and QR code.
     */
    public static void performMerge(UserLibraryDownloadInfo appendedInfo) {
        UserLibraryDownloadInfo existingInfo = getByUserAndLibrary(appendedInfo.userId, appendedInfo.libraryId);
        if (existingInfo == null) {
            appendedInfo.insert();
        } else {
            existingInfo.passValues(appendedInfo);
            existingInfo.update();
        }
    }

}
