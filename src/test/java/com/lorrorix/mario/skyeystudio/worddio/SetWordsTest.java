/*
 * Robolectric UI tests of the Set words screens, driven from the home screen through categories,
 * libraries, groups and word lists. The first test checks the first two library rows of each
 * category. It then selects words one at a time and with Select all, at group level and at library
 * level, and watches the counters change on each screen as it goes back. It ends by checking that
 * a locked word leads to the language list. The other tests check that words held only by a test
 * are not counted as chosen, and that a word without a downloaded sound is left out when every
 * word is tapped.
 */
package com.lorrorix.mario.skyeystudio.worddio;

import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SetWordsTest extends HomeBase {

    @Test
    public void setWordsThroughLibrariesGroupsAndWords() {
        MainActivity main = home();
        // with nothing selected, Learn opens Set words
        tap(main, R.id.learn_button);
        idle();
        // For each category, the name and counter of the first two library rows. Each counter
        // starts at 0 over the library's word count.
        String[][] libraries = {{"Numbers", "0/6", "Colours", "0/5"}, {"Animals", "0/5", "Food", "0/5"},
                {"Greetings", "0/4", "Travel", "0/5"}};
        int[] categories = {R.id.category_by_level, R.id.category_by_topic, R.id.category_by_phrases};
        for (int c = 0; c < 3; c++) {
            tap(main, categories[c]);
            waitUntil("libraries", () -> shown(main, R.id.library_choose_listview) != null);
            idle();
            for (int i = 0; i < 2; i++) {
                // Row i's name is at index 2*i and its counter at 2*i + 1, so Food's counter is at
                // index 3.
                assertEquals(libraries[c][2 * i], rowText(main, R.id.library_choose_listview, i, R.id.list_item_library_name));
                assertEquals(libraries[c][2 * i + 1], rowText(main, R.id.library_choose_listview, i, R.id.list_item_counter));
            }
            // the free library is a normal row, the other a buy row
            assertNotNull(row(main, R.id.library_choose_listview, 0).findViewById(R.id.check));
            assertNull(row(main, R.id.library_choose_listview, 1).findViewById(R.id.check));
            // Back returns to the category list before the next category is tapped.
            main.onBackPressed();
            idle();
        }
        tap(main, R.id.category_by_level);
        waitUntil("libraries", () -> shown(main, R.id.library_choose_listview) != null);
        idle();
        tapRow(main, R.id.library_choose_listview, 0);
        assertEquals(2, ((android.widget.AdapterView<?>) shown(main, R.id.group_grid)).getCount());
        assertEquals("0/3", rowText(main, R.id.group_grid, 0, R.id.group_counter));
        tapRow(main, R.id.group_grid, 0);
        assertEquals("one", rowText(main, R.id.list, 0, R.id.list_item_library_name));
        assertEquals("three", rowText(main, R.id.list, 2, R.id.list_item_library_name));
        // The first group is found through the first word of library 1, and the selections below
        // are counted against it.
        Group group = Group.getById(com.lorrorix.mario.skyeystudio.worddio.data.learning.Word.getAllByLibraryId(1).get(0).groupId);

        tap(main, R.id.bar_edit);
        // In edit mode, tapping the second word and then Done leaves only "two" chosen out of the
        // group's three.
        tapRow(main, R.id.list, 1);
        tap(main, R.id.bar_done);
        assertEquals(1, LearningHelper.getWordsCount(group));
        assertEquals("two", LearningHelper.getSelectedWords(group).get(0).nativeLanguageWord);
        tap(main, R.id.bar_edit);
        tap(main, R.id.select_all_button);
        tap(main, R.id.bar_done);
        assertEquals(3, LearningHelper.getWordsCount(group));
        main.onBackPressed();
        idle();
        // Going back shows the updated counters on each screen: 3/3 for the group, then 3/6 for
        // Numbers, whose second group has none chosen.
        assertEquals("3/3", rowText(main, R.id.group_grid, 0, R.id.group_counter));
        main.onBackPressed();
        idle();
        assertEquals("3/6", rowText(main, R.id.library_choose_listview, 0, R.id.list_item_counter));

        // Edit, Select all and Done on the libraries selects every word of the free library
        tap(main, R.id.bar_edit);
        tap(main, R.id.select_all_button);
        tap(main, R.id.bar_done);
        // The library-level selection is checked by waiting until all 6 words of library 1 count.
        waitUntil("stored", () -> LearningHelper.getWordsCount(1) == 6);
        assertEquals("6/6", rowText(main, R.id.library_choose_listview, 0, R.id.list_item_counter));

        // a locked word opens Buy language
        tapRow(main, R.id.library_choose_listview, 1);
        tapRow(main, R.id.group_grid, 0);
        // The second row opens, and the first word of its first group is red.
        assertEquals("red", rowText(main, R.id.list, 0, R.id.list_item_library_name));
        tapRow(main, R.id.list, 0);
        assertNotNull(shown(main, R.id.language_list));
    }

    @Test
    public void wordsOnlyInATestDoNotCountAsChosen() {
        MainActivity main = home();
        ArrayList<Word> numbers = Word.getAllByLibraryId(1);
        // a test on the first group, and all words of Numbers but "one" chosen to learn
        LearningHelper.assignUserTestForTesting(Group.getById(numbers.get(0).groupId));
        // All six Numbers words are in scope and positions 1 to 5 are chosen, so only "one" is
        // left out of the selection.
        LearningHelper.mergeUserLearnWords(numbers, new ArrayList<>(numbers.subList(1, 6)));
        click(main, R.id.drawer_set_words);
        tap(main, R.id.category_by_level);
        waitUntil("libraries", () -> shown(main, R.id.library_choose_listview) != null);
        tapRow(main, R.id.library_choose_listview, 0);
        // 2/3 counts the two chosen words of the first group. "one", held only by the test, is not
        // counted.
        assertEquals("2/3", rowText(main, R.id.group_grid, 0, R.id.group_counter));
        tap(main, R.id.bar_edit);
        // Select all is still offered because not every word of the group is chosen. The same
        // holds after leaving and entering edit mode again.
        assertEquals("Select all", ((TextView) shown(main, R.id.select_all_button_text)).getText().toString());
        main.onBackPressed();
        idle();
        tap(main, R.id.bar_edit);
        assertEquals("Select all", ((TextView) shown(main, R.id.select_all_button_text)).getText().toString());
    }

    @Test
    public void tappingEveryWordTurnsSelectAllAndAWordWithoutSoundStaysOut() {
        MainActivity main = home();
        openFirstLevelsGroup(main, R.id.learn_button);
        // the third word's sound is not fetched yet
        ((Word) ((AdapterView<?>) shown(main, R.id.list)).getAdapter().getItem(2)).downloaded = false;
        tap(main, R.id.bar_edit);
        for (int i = 0; i < 3; i++) {
            tapRow(main, R.id.list, i);
        }
        // After all three words are tapped the button reads Deselect all, even though one of them
        // has no sound.
        assertEquals(main.getString(R.string.deselect_all), ((TextView) shown(main, R.id.select_all_button_text)).getText().toString());
        tap(main, R.id.bar_done);
        // Only 2 of the 3 words are stored, because the word without a sound is left out.
        assertEquals(2, LearningHelper.getWordsCount(Group.getById(Word.getAllByLibraryId(1).get(0).groupId)));
    }
}
