/*
 * Stores a user's word-learning selection for one pair of main and target language ids as a row in
 * user_learn. The selected words are user_word rows tagged LEARN whose parent_id is this record's
 * id, so id must come from byDb or insert before any word method runs. updateWords syncs the
 * selection for one library: it inserts newly chosen words, deletes ones no longer chosen, strips
 * selections from other categories, then reloads wordsToLearn. The count and selection queries
 * pass id and tag to UserWord's static helpers.
 */
package com.lorrorix.mario.skyeystudio.worddio.data.user_learning;

import android.content.ContentValues;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.database.WDbCursor;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLearn extends DbRecord {

    public int id;
    public int userId;
    public int mainLanguageId;
    public int targetLanguageId;
    /**
     * Fixed to LEARN, so user_word rows written or read here stay apart from test rows that may
     * share the same parent_id value.
     */
    public final int tag = UserWordTag.LEARN;

    /**
     * Starts empty, so delete before loadRelatedData removes only the user_learn row and leaves
     * its user_word rows.
     */
    public ArrayList<UserWord> wordsToLearn = new ArrayList<>();

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public void byDb(WDbCursor c) {
        id = c.intForColumn("id");
        mainLanguageId = c.intForColumn("main_language_id");
        targetLanguageId = c.intForColumn("target_language_id");
        userId = c.intForColumn("user_id");
    }

    @Override
    public void loadRelatedData() {
        // Replaces the list with all user_word rows whose parent_id is id and whose tag is LEARN.
        wordsToLearn = UserWord.getAllByParentId(id, tag);
    }

    @Override
    public long insert() {
        ContentValues contentValues = new ContentValues();
        long insertedId = 0;
        contentValues.put("user_id", userId);
        contentValues.put("main_language_id", mainLanguageId);
        contentValues.put("target_language_id", targetLanguageId);
        try {
            insertedId = getDatabase().insert("user_learn", null, contentValues);
            // Keeps the new row id so user_word rows inserted later can use it as their parent_id.
            id = (int)insertedId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertedId;
    }

    @Override
    public long update() {
        return 0;
    }

    @Override
    public long delete() {
        // Only rows already loaded into wordsToLearn are removed, so call loadRelatedData first if
        // the list may be stale.
        for (UserWord uw : wordsToLearn) {
            uw.delete();
        }
        return getDatabase().delete("user_learn", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * allWords gives the range of word ids being edited and words the chosen subset; allWords must
     * hold at least one word, since its first entry picks the library. Example: allWords ids
     * {1,2,3}, stored {1,2}, words {2,3}: 3 is inserted, 1 is deleted, 2 is kept.
     */
    public void updateWords(ArrayList<Word> allWords, ArrayList<Word> words) {
        ArrayList<Integer> allWordIds = new ArrayList<>();
        for (Word w : allWords) {
            allWordIds.add(w.id);
        }
        Integer[] allWordIdsArray = allWordIds.toArray(new Integer[allWordIds.size()]);
        // Reads stored rows only among allWords' ids, so selections outside this range are not
        // removed by the diff below.
        ArrayList<UserWord> dbData = getWordsToLearnInRange(allWordIdsArray);
        HashMap<Integer, UserWord> hash = new HashMap<>();
        HashMap<Integer, Word> hashNew = new HashMap<>();
        for (UserWord uw : dbData) {
            hash.put(uw.id, uw);
        }
        for (Word w : words) {
            hashNew.put(w.id, w);
        }
        // New rows copy the word's ids and spellings; type is not set here.
        for (Word w : words) {
            if (!hash.containsKey(w.id)) {
                UserWord uw = new UserWord();
                uw.id = w.id;
                uw.parentId = id;
                uw.libraryId = w.libraryId;
                uw.groupId = w.groupId;
                uw.userId = w.userId;
                uw.tag = tag;
                uw.targetLanguageWord = w.targetLanguageWord;
                uw.nativeLanguageWord = w.nativeLanguageWord;
                uw.insert();
            }
        }
        // A stored word in range that is missing from words has been deselected.
        for (UserWord uw : dbData) {
            if (!hashNew.containsKey(uw.id)) {
                uw.delete();
            }
        }
        // remove selected words of libraries outside the category of the edited library
        String idS = String.valueOf(id);
        String tagS = String.valueOf(tag);
        String libId = String.valueOf(allWords.get(0).libraryId);
        // The nested subqueries find the category of the edited library, and the outer delete
        // drops this record's LEARN rows from any library outside that category, so the selection
        // stays within one category.
        String del = "DELETE FROM user_word WHERE parent_id = " + idS + " AND tag = " + tagS + " AND library_id NOT IN ( SELECT library_id FROM learning_library WHERE category_id = (SELECT category_id FROM learning_library WHERE library_id = " + libId + " ) )";
        getDatabase().execSQL(del);
        // Reloads so wordsToLearn shows the inserts and both kinds of deletes.
        loadRelatedData();
    }

    public ArrayList<UserWord> getWordsToLearnInRange(Integer[] ids) {
        // Stored LEARN rows of this record whose word_id is in ids.
        return UserWord.getRange(ids, id, tag);
    }

    public static UserLearn getLearnByUserId(int userId, int mId, int tId) {
        String query = "SELECT * FROM user_learn WHERE user_id = ? AND main_language_id = ? AND target_language_id = ?";
        String userIdS = String.valueOf(userId);
        String mIdS = String.valueOf(mId);
        String tIdS = String.valueOf(tId);
        ArrayList<UserLearn> uL = getAllByQuery(UserLearn.class, query, new String[]{userIdS, mIdS, tIdS});
        // Returns the first match, or null when the user has no record for this language pair.
        return uL.size() > 0 ? uL.get(0) : null;
    }

    public int getCountForSelectedWords(Library library) {
        return UserWord.getCountForSelectedWordsLibrary(id, tag, library.libraryId);
    }

    /**
     * Same count as the Library overload, taking the library id directly.
     */
    public int getCountForSelectedWord(int libraryId) {
        return UserWord.getCountForSelectedWordsLibrary(id, tag, libraryId);
    }

    public int getCountForSelectedWords(Group gr) {
        return UserWord.getCountForSelectedWordsGroup(id, tag, gr.groupId);
    }

    public ArrayList<Word> getSelectedWords(Group gr) {
        return UserWord.getSelectedWords(id, tag, gr.groupId);
    }

    /**
     * Groups in the library whose words are all selected.
     */
    public ArrayList<Group> getSelectedGroups(Library library) {
        return UserWord.getSelectedGroups(id, tag, library.libraryId);
    }

    /**
     * Libraries in the category whose words are all selected.
     */
    public ArrayList<Library> getSelectedLibraries(Category category) {
        return UserWord.getSelectedLibraries(id, tag, category.categoryId);
    }

    /**
     * Removes every LEARN row of this record for the given library.
     */
    public void deleteUserLibData(int libraryId) {
        UserWord.deleteUserLibraryWords(id, tag, libraryId);
    }

}
