/*
 * Shows the words of one group and lets the user choose which of them to learn. onCreateView must
 * run first, because it finds the views and binds the adapter to the shared words list. onShown
 * then fills that list in place and loads the stored selection into checkedWords. The edit flag
 * decides how rows look, which click listener is attached and whether the select-all button shows.
 * editPressed turns it on, and donePressed saves checkedWords through LearningHelper and reloads
 * through onShown(null).
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;

import java.util.ArrayList;
import java.util.ListIterator;

@SuppressWarnings("ConstantConditions")
public class ByWordFragment extends UIFragment {
    private TextView libraryName;
    private TextView groupId;
    private ListView wordsList;
    private WordAdapter adapter;
    /**
     * The working selection, replaced on every onShown with the stored selection, changed only in
     * edit mode and saved on done. Code here tests membership by word id, not by object identity.
     */
    private ArrayList<Word> checkedWords = new ArrayList<>();
    /**
     * The same list object is handed to WordAdapter, so it is cleared and refilled in place, never
     * reassigned; notifyDataSetChanged then redraws it.
     */
    private ArrayList<Word> words = new ArrayList<>();
    /**
     * True from editPressed until the next onShown; it picks the row listener, the select-all
     * visibility and which check icon each row shows.
     */
    private boolean edit;
    /**
     * The last non-null argument to onShown, kept so that onShown(null) from donePressed reloads
     * the same group.
     */
    private WordFragmentData data;
    private View selectAllButton;
    private TextView selectAllText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SET_WORDS_WORD), container, false);

        libraryName = view.findViewById(R.id.library_name);
        groupId = view.findViewById(R.id.group_id);
        wordsList = view.findViewById(R.id.list);
        selectAllButton = view.findViewById(R.id.select_all_button);
        selectAllText = view.findViewById(R.id.select_all_button_text);

        adapter = new WordAdapter(getActivity(), words);
        wordsList.setAdapter(adapter);

        selectAllButton.setOnClickListener(onSelectAllClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        edit = false;
        // A null argument reuses the previous data, so the first call after creation has to pass a
        // WordFragmentData.
        if (data != null) {
            this.data = (WordFragmentData) data;
        }

        libraryName.setText(this.data.libraryName);
        // Joins the localized group label and the number with a space; for groupId 7 the text is
        // the label followed by " 7".
        groupId.setText(String.format("%s %d", getString(R.string.group), this.data.groupId));

        words.clear();
        words.addAll(this.data.group.words);
        // Reloading the stored selection drops any toggles that were never saved with done.
        checkedWords = LearningHelper.getSelectedWords(this.data.group);
        // The edit action is offered only for groups that BuyHelper reports as unlocked.
        hideOrShowEditButton();
        populateData();
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showByGroupFragment(null);
    }

    @Override
    public void editPressed() {
        // The flag is set before populateData, so the listener, the select-all button and the row
        // icons switch together.
        edit = true;
        ((MainActivity) getActivity()).hideEdit();
        ((MainActivity) getActivity()).showDone();
        populateData();
    }

    @Override
    public void donePressed() {
        // Saving has to come before onShown(null), because the reload replaces checkedWords with
        // the stored selection and would drop these edits.
        LearningHelper.mergeUserLearnWords(data.group.words, checkedWords);
        onShown(null);
        ((MainActivity) getActivity()).hideDone();
        ((MainActivity) getActivity()).showEdit();
    }

    private void hideOrShowEditButton() {
        if (BuyHelper.isGroupUnlocked(data.group)) {
            ((MainActivity) getActivity()).showEdit();
        } else {
            ((MainActivity) getActivity()).hideEdit();
        }
    }

    private void populateData() {
        // Applies the current edit state to every view that depends on it; it runs after each
        // change of data or mode.
        adapter.notifyDataSetChanged();
        updateSelectAll();
        // In normal mode a tap only sends locked words to the purchase screen; in edit mode it
        // toggles selection.
        wordsList.setOnItemClickListener(edit ? onEditClick : onNormalClick);
        selectAllButton.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    private void updateSelectAll() {
        if (areAllWordsSelected()) {
            selectAllButton.setBackgroundResource(R.drawable.circle_button_dark_gray);
            selectAllText.setText(R.string.deselect_all);
        } else {
            int drawable = ModeHelper.isNightMode() ? R.drawable.circle_button_dark_purple : R.drawable.circle_button_green;
            selectAllButton.setBackgroundResource(drawable);
            selectAllText.setText(R.string.select_all);
        }
    }

    /**
     * Only words that are both unlocked and downloaded can be selected, so only those are counted.
     * Sizes are compared, not contents: 3 eligible words and 3 checked give true. With no eligible
     * word and an empty selection, 0 == 0 is true, so the button offers deselect.
     */
    private boolean areAllWordsSelected() {
        int selectedCount = checkedWords.size();
        int allCount = 0;
        for (Word w : words) {
            if (BuyHelper.isWordUnlocked(w) && w.downloaded) {
                allCount++;
            }
        }
        return selectedCount == allCount;
    }

    View.OnClickListener onSelectAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When not everything is selected, the selection becomes every downloaded, unlocked
            // word; otherwise it is emptied.
            if (!areAllWordsSelected()) {
                checkedWords.clear();
                for (Word w: words) {
                    if (w.downloaded && BuyHelper.isWordUnlocked(w)) {
                        checkedWords.add(w);
                    }
                }
            } else {
                checkedWords.clear();
            }
            adapter.notifyDataSetChanged();
            updateSelectAll();
        }
    };

    AdapterView.OnItemClickListener onNormalClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // A tap on an unlocked word does nothing in normal mode.
            Word w = adapter.getItem(position);
            if (!BuyHelper.isWordUnlocked(w)) {
                ((MainActivity) getActivity()).showBuyLanguageFragment();
            }
        }
    };

    AdapterView.OnItemClickListener onEditClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            Word w = adapter.getItem(position);
            if (!BuyHelper.isWordUnlocked(w)) {
                ((MainActivity) getActivity()).showBuyLanguageFragment();
            } else {
                // Tapping flips membership, but only a downloaded word is added. Matching by id
                // means a different Word instance with the same id counts as selected.
                if (checkForMatch(w)) {
                    removeWord(w);
                } else if (w.downloaded) {
                    addWord(w);
                }
                adapter.notifyDataSetChanged();
                updateSelectAll();
            }
        }
    };

    /**
     * Linear scan by id; the adapter calls it for each row it draws.
     */
    private boolean checkForMatch(Word word) {
        for (Word w : checkedWords) {
            if (w.id == word.id) {
                return true;
            }
        }
        return false;
    }

    private void addWord(Word word) {
        checkedWords.add(word);
    }

    /**
     * Removes the first entry with a matching id and stops. Entries are added only when no match
     * exists, or after a full clear, so ids do not repeat.
     */
    private void removeWord(Word word) {
        ListIterator<Word> iter = checkedWords.listIterator();
        while (iter.hasNext()) {
            Word w = iter.next();
            if (w.id == word.id) {
                iter.remove();
                return;
            }
        }
    }

    /**
     * Chooses a row layout from each word's unlock state; the resource id 0 is never used, because
     * getView inflates its own rows.
     */
    private class WordAdapter extends ArrayAdapter<Word> {
        public WordAdapter(Context context, ArrayList<Word> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Word word = getItem(position);
            return BuyHelper.isWordUnlocked(word) ? populateChildAsNormal(getContext(), convertView, word) : populateChildAsBuy(getContext(), convertView, word);
        }

        private View populateChildAsNormal(Context context, View convertView, Word word) {
            // A new row is inflated on every call and convertView is not reused.
            View view = View.inflate(context, R.layout.list_item_word, null);

            ImageView editChecked = view.findViewById(R.id.check);
            TextView name = view.findViewById(R.id.list_item_library_name);
            ImageView checked = view.findViewById(R.id.checked);

            editChecked.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
            // The checked icon shows only in edit mode for a selected word.
            editChecked.setImageResource(edit & checkForMatch(word) ? R.drawable.set_checked : R.drawable.set_uncheck);

            name.setText(word.nativeLanguageWord);
            // Outside edit mode a separate marker shows selected words; in edit mode it is hidden
            // and the check icon is used instead. For example, edit false and selected gives
            // VISIBLE, and edit true gives GONE.
            checked.setVisibility(edit || checkForMatch(word) == false ? View.GONE : View.VISIBLE);
            return view;
        }

        private View populateChildAsBuy(Context context, View convertView, Word word) {
            // Locked words get the purchase layout with only the native-language text.
            View view = View.inflate(context, R.layout.list_item_word_buy, null);
            TextView name = view.findViewById(R.id.list_item_library_name);
            name.setText(word.nativeLanguageWord);
            return view;
        }
    }
}
