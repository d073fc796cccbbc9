/*
 * Represents one learning category for a native/target language pair, together with its libraries.
 * It is filled either from server JSON or from the learning_category table. insert and delete
 * cascade to the libraries held in memory, and loadRelatedData reloads that list by categoryId.
 * Static finders look categories up by language pair or by name.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category extends DbRecord {

    public int nativeLanguage;
    public int targetLanguage;

    public int categoryId;
    public String categoryName;

    public ArrayList<Library> libraries;

    public Category() {
        libraries = new ArrayList<>();
    }

    /**
     * The language pair is not read from JSON. The caller sets it before saving, as
     * LearningLanguage.insert does.
     */
    public void deserialize(JSONObject jo) throws JSONException {

        categoryName = jo.getString("categoryName");
        categoryId = jo.getInt("categoryId");

        JSONArray ja = jo.getJSONArray("libraries");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject liJo = ja.getJSONObject(i);
                Library lib = new Library();
                lib.deserialize(liJo);
                libraries.add(lib);
            }
        }
    }

    @Override
    public void loadRelatedData() {
        super.loadRelatedData();

        // Replaces any libraries parsed from JSON with those stored under this categoryId.
        libraries = Library.getLibrariesByCategory(categoryId);
    }

    @Override
    public Object getId() {
        return categoryId;
    }

    @Override
    public void byDb(WDbCursor cursor) {
        nativeLanguage = cursor.intForColumn("native_language");
        targetLanguage = cursor.intForColumn("target_language");
        categoryId = cursor.intForColumn("category_id");
        categoryName = cursor.stringForColumn("category_name");
    }

    @Override
    public long insert() {
        ContentValues values = new ContentValues();

        values.put("native_language", nativeLanguage);
        values.put("target_language", targetLanguage);
        values.put("category_id", categoryId);
        values.put("category_name", categoryName);

        // The category row is written before its libraries. A failure partway is only printed:
        // rows already written stay, and the method still returns the category insert result,
        // which is 0 if that insert itself threw.
        long result = 0;
        try {
            result = getDatabase().insert("learning_category", null, values);

            for (Library lib : libraries) {
                // Each library is stamped with this categoryId so that
                // Library.getLibrariesByCategory can find it again.
                lib.categoryId = categoryId;
                lib.insert();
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
        String nS = String.valueOf(nativeLanguage);
        String tS = String.valueOf(targetLanguage);
        String cS = String.valueOf(categoryId);

        // The row is matched on the language pair and categoryId together, so the same categoryId
        // under another pair is kept.
        long res = getDatabase().delete("learning_category",
                "native_language = ? AND target_language = ? AND category_id = ?",
                new String[]{nS, tS, cS});

        // Only the libraries currently in the list are deleted. Load related data first so the
        // deletion reaches the stored libraries.
        for (Library lib : libraries) {
            lib.delete();
        }

        return res;
    }

    public static ArrayList<Category> getCategoriesByLanguage(int nativeLanguage, int targetLanguage) {
        String nS = String.valueOf(nativeLanguage);
        String tS = String.valueOf(targetLanguage);
        return getAllByQuery(Category.class, "SELECT * FROM learning_category WHERE native_language = ? AND target_language = ?",
                new String[]{nS, tS});
    }

    public static Category getCategoryByName(String name) {

        // LIKE treats % and _ inside name as wildcards, so a name containing them can match other
        // categories.
        return getFirstByQuery(Category.class, "SELECT * FROM learning_category WHERE category_name LIKE ?",
                new String[]{name});

    }

    /**
     * Performs the same name lookup as getCategoryByName, but through the WithoutRelatedData query
     * variant.
     */
    public static Category getCategoryByNameWithoutRelatedData(String name) {
        return getFirstByQueryWithoutRelatedData(Category.class, "SELECT * FROM learning_category WHERE category_name LIKE ?",
                new String[]{name});
    }

}
