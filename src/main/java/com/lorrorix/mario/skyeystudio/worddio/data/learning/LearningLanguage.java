/*
 * Represents the course content for one native/target language pair as a tree of categories,
 * libraries, groups and words stored in the learning_* tables. It is filled from a JSON array of
 * categories or from the learning_language table. insert and delete walk down the tree through the
 * in-memory lists. Static helpers clear content, remove one user library, look up a pair, and
 * compute a word's library name and group position for the player.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningLanguage extends DbRecord {

    public int nativeLanguage;
    public int targetLanguage;

    public ArrayList<Category> categories;

    public LearningLanguage() {
        categories = new ArrayList<>();
    }

    public void deserialize(JSONArray ja) throws JSONException {
        // A null array leaves the list as it is. Each element becomes one Category appended after
        // any categories already present.
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);

                Category cat = new Category();
                cat.deserialize(jo);
                categories.add(cat);
            }
        }
    }

    @Override
    public void loadRelatedData() {
        // Reloads categories from learning_category for this pair, replacing those parsed from
        // JSON.
        categories = Category.getCategoriesByLanguage(nativeLanguage, targetLanguage);
    }

    @Override
    public Object getId() {
        // A language row has no single id; it is identified by its native/target pair, as in
        // delete and the finders.
        return null;
    }

    @Override
    public void byDb(WDbCursor cursor) {
        nativeLanguage = cursor.intForColumn("native_language");
        targetLanguage = cursor.intForColumn("target_language");
    }

    @Override
    public long insert() {
        ContentValues values = new ContentValues();

        values.put("native_language", nativeLanguage);
        values.put("target_language", targetLanguage);

        // The language row is written first. Each category is then stamped with this pair and
        // inserted, which cascades to its libraries. A failure is printed and stops the remaining
        // inserts.
        long result = 0;
        try {
            result = getDatabase().insert("learning_language", null, values);
            for (Category cat : categories) {
                cat.nativeLanguage = nativeLanguage;
                cat.targetLanguage = targetLanguage;
                cat.insert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public long update() {
        return 0;
    }

    @Override
    public long delete() {
        String targetL = String.valueOf(targetLanguage);
        String nativeL = String.valueOf(nativeLanguage);

        long res = getDatabase().delete("learning_language",
                "native_language = ? AND target_language = ?", new String[]{nativeL, targetL});

        // Only categories in the loaded list are deleted, each cascading to its own in-memory
        // libraries.
        for (Category cat : categories) {
            cat.delete();
        }

        return res;
    }

    /**
     * Deletes words, groups and libraries with user_id 0 while keeping rows with other user ids.
     * It then removes every category and language row. Child tables are cleared before their
     * parents.
     */
    public static void deleteLearningLanguage() {

        getDatabase().execSQL("DELETE FROM learning_word WHERE user_id = 0");
        getDatabase().execSQL("DELETE FROM learning_group WHERE user_id = 0");
        getDatabase().execSQL("DELETE FROM learning_library WHERE user_id = 0");
        getDatabase().execSQL("DELETE FROM learning_category");
        getDatabase().execSQL("DELETE FROM learning_language");

    }

    public static void deleteUserLibrary(int libraryId) {

        // Does nothing when the library id is unknown. Otherwise it removes the library, its
        // language-id link and its sound files, in that order.
        Library lib = Library.getLibById(libraryId);

        if(lib != null) {
            lib.delete();
            UserLibraryLanguageId.deleteUserLibraryLanguageId(libraryId);
            WApp.inst.soundManager.deleteUserLibraryFiles(libraryId);
        }
    }

    public static LearningLanguage getLearningLanguage(int nativeLanguage, int targetLanguage) {
        String nS = String.valueOf(nativeLanguage);
        String tS = String.valueOf(targetLanguage);

        // Returns the first row for the pair, or null when the pair is absent.
        ArrayList<LearningLanguage> lang = getAllByQuery(LearningLanguage.class, "SELECT * FROM learning_language WHERE native_language = ? AND target_language = ?",
                new String[]{nS, tS});

        return lang.size() > 0 ? lang.get(0) : null;
    }

    public static boolean isLanguageDownloaded(int nativeLanguage, int targetLanguage) {
        String nS = String.valueOf(nativeLanguage);
        String tS = String.valueOf(targetLanguage);

        // Returns true when at least one learning_language row exists for the pair.
        int c = getCount("learning_language", "native_language = ? AND target_language = ?", new String[]{nS, tS});

        return c > 0;
    }

    /**
     * Returns the library name and the 1-based position of the word's group among the library's
     * groups, sorted by ascending group_id. Returns null when the library, its groups or the word's
     * group are missing. Example: with groups 4, 7 and 9 and a word in group 7, s[1] is "2".
     */
    public String[] getLibPlayerData(UserWord word) {

        String s[] = new String[2];
        String libparam = String.valueOf( word.libraryId );
        String queryLib = "SELECT * FROM learning_library WHERE library_id = ?";
        String queryLibGroups = "SELECT * FROM learning_group WHERE library_id = ? ORDER BY group_id ASC";

        // From these results only the library name and each group's groupId are read.
        Library library = getFirstByQueryWithoutRelatedData( Library.class, queryLib, new String[]{libparam});
        ArrayList<Group> groups = getAllByQueryWithoutRelatedData(Group.class, queryLibGroups, new String[]{libparam});

        if( library == null || groups.size() == 0 ) {
            return null;
        }

        // Position of the word's group within the library, null when the group is not among them
        int groupCounter = 0;
        while (groupCounter < groups.size() && groups.get(groupCounter).groupId != word.groupId) {
            groupCounter++;
        }
        if (groupCounter == groups.size()) {
            return null;
        }

        s[0] = library.libraryName;
        s[1] = String.valueOf( groupCounter + 1 );

        return s;
    }

    public static int getWordsCount(){
        // Counts every row of learning_word, whatever group, library or user it belongs to.
        return getCount("learning_word");
    }


}
