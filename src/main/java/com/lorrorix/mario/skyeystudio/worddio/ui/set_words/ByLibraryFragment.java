/*
 * Lists the libraries of one category in sorted order and lets the user choose whole libraries for
 * the learn-word selection. onShown refills the adapter's list from the passed LibraryFragmentData
 * and loads the saved selection into checkedLibs. In edit mode taps toggle libraries in that list,
 * and donePressed turns it into word lists on a background AsyncTask under a loading dialog,
 * stores them with LearningHelper.mergeUserLearnWords and reloads. Outside edit mode a tap loads
 * the library's related data and opens its group grid.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import android.content.Context;
import android.os.AsyncTask;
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
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 */
public class ByLibraryFragment extends UIFragment {

    /**
     * Last payload from onShown; onShown(null) reuses it, so the first show must pass data.
     */
    LibraryFragmentData data;
    LibraryAdapter adapter;
    ListView list;
    Category cat;
    /**
     * Adapter backing list, refilled in place so the adapter keeps the same reference.
     */
    ArrayList<Library> libs = new ArrayList<>();
    /**
     * Ticked libraries, matched by libraryId; reloaded from LearningHelper on every onShown, which
     * discards ticks that were never saved.
     */
    ArrayList<Library> checkedLibs = new ArrayList<>();
    boolean edit = false;
    TextView selectAllText;
    View selectAllButton;

    public ByLibraryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SET_WORDS_LIBRARY), container, false);

        list = view.findViewById(R.id.library_choose_listview);
        selectAllButton = view.findViewById(R.id.select_all_button);
        selectAllText = view.findViewById(R.id.select_all_button_text);
        adapter = new LibraryAdapter(getActivity(), libs);
        list.setAdapter(adapter);

        selectAllButton.setOnClickListener(onSelectAllClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        edit = false;
        if (data != null)
            this.data = (LibraryFragmentData) data;

        cat = this.data.cat;
        libs.clear();
        libs.addAll(this.data.libs);
        // Sorting works on the fragment's own list, so data.libs keeps the order it was given in.
        Collections.sort(libs, new Comparator<Library>() {
            @Override
            public int compare(Library o1, Library o2) {
                return CompareUtils.compareLanguageLibraries(o1, o2);
            }
        });

        checkedLibs = LearningHelper.getSelectedLibraries(cat);

        switchMode();
        populateData();
    }

    /**
     * Back always returns to the set-words screen in the current mode.
     */
    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).showSetWordsFragment(data.mode);
    }

    @Override
    public void editPressed() {
        edit = true;
        ((MainActivity) getActivity()).hideEdit();
        ((MainActivity) getActivity()).showDone();
        populateData();
    }

    @Override
    public void donePressed() {
        // The dialog stays up until onPostExecute, which runs after the background work finishes.
        final LoadingDialog d = LoadingDialog.show(getActivity());
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Collect all words to temp arrays
                ArrayList<Word> allWords = new ArrayList<>();
                ArrayList<Word> selectedWords = new ArrayList<>();

                // Related data is loaded first because the loops below read cat.libraries and each
                // library's groups.
                cat.loadRelatedData();

                // allWords spans every group of every library in the category, while selectedWords
                // is fetched by libraryId for ticked libraries only.
                for (Library lib : cat.libraries)
                    for (Group g : lib.groups)
                        allWords.addAll(g.words);

                for (Library lib : checkedLibs)
                    selectedWords.addAll(Word.getAllByLibraryId(lib.libraryId));

                // Store the selection
                LearningHelper.mergeUserLearnWords(allWords, selectedWords);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the UI thread, so the dialog, the reload and the edit and
                // done buttons are all updated there.
                d.dismiss();

                // Just refresh view with current data
                onShown(null);

                ((MainActivity) getActivity()).hideDone();
                ((MainActivity) getActivity()).showEdit();

            }
        }.execute();
    }

    private void switchMode() {
        switch (data.mode) {
            // Learn mode shows the edit action without any unlock check; test mode always hides
            // it.
            case LEARN: {
                ((MainActivity) getActivity()).showEdit();
                break;
            }
            case TEST: {
                ((MainActivity) getActivity()).hideEdit();
                break;
            }
        }
    }

    /**
     * Re-renders rows, syncs the select-all button, shows that button only in edit mode and sets
     * the click listener that matches the mode.
     */
    private void populateData() {
        adapter.notifyDataSetChanged();
        updateSelectAll();
        selectAllButton.setVisibility(edit ? View.VISIBLE : View.GONE);

        if (edit) {
            list.setOnItemClickListener(onEditClick);
        } else {
            list.setOnItemClickListener(onNormalClick);
        }
    }

    private void updateSelectAll() {
        if (areAllLibrariesSelected()) {
            selectAllButton.setBackgroundResource(R.drawable.circle_button_dark_gray);
            selectAllText.setText(R.string.deselect_all);
        } else {
            int drawable;
            if (ModeHelper.isNightMode()) {
                drawable = R.drawable.circle_button_dark_purple;
            } else {
                drawable = R.drawable.circle_button_green;
            }
            selectAllButton.setBackgroundResource(drawable);
            selectAllText.setText(R.string.select_all);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Utils
    // ---------------------------------------------------------------------------------------------

    private boolean checkForMatch(Library lib) {
        for (Library ch : checkedLibs)
            if (ch.libraryId == lib.libraryId)
                return true;
        return false;
    }

    /**
     * Counts unlocked, downloaded libraries, the only ones that can be ticked, against the size of
     * checkedLibs; for example 3 selectable and 3 ticked reads as all selected, and 0 with 0 does
     * too.
     */
    private boolean areAllLibrariesSelected() {
        int selectedCount = checkedLibs.size();
        int allCount = 0;
        for (Library lib : libs) {
            if (BuyHelper.isLibraryUnlocked(lib) && lib.isDownloaded()) {
                allCount++;
            }
        }
        return selectedCount == allCount;
    }

    private void addLibrary(Library lib) {
        checkedLibs.add(lib);
    }

    /**
     * Removes only the first entry with the same libraryId, going through the iterator to avoid
     * ConcurrentModificationException.
     */
    private void removeLibrary(Library lib) {
        ListIterator<Library> iter = checkedLibs.listIterator();
        while (iter.hasNext()) {
            Library l = iter.next();
            if (l.libraryId == lib.libraryId) {
                iter.remove();
                break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Library adapter
    // ---------------------------------------------------------------------------------------------

    private class LibraryAdapter extends ArrayAdapter<Library> {

        public LibraryAdapter(Context context, ArrayList<Library> objects) {
            super(context, 0, objects);
        }

        @Override
        public
        @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Library lib = getItem(position);
            // Unlocked libraries get the normal row and locked ones the buy row; download state
            // does not change which row is used.
            return BuyHelper.isLibraryUnlocked(lib)
                    ? populateAsNormal(getContext(), convertView, lib)
                    : populateAsBuy(getContext(), convertView, lib);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Population as normal
    // ---------------------------------------------------------------------------------------------

    private View populateAsNormal(Context context, View convertView, Library lib) {
        View view = View.inflate(context, R.layout.list_item_library, null);

        ImageView checked = view.findViewById(R.id.check);
        TextView name = view.findViewById(R.id.list_item_library_name);
        TextView counter = view.findViewById(R.id.list_item_counter);

        counter.setText(countSelectedWords(lib));
        // The checkbox shows only in edit mode and only for downloaded libraries; its checked
        // image needs edit mode and a libraryId match.
        checked.setVisibility(edit & lib.isDownloaded() ? View.VISIBLE : View.INVISIBLE);
        checked.setImageResource(edit & checkForMatch(lib) ? R.drawable.set_checked : R.drawable.set_uncheck);

        name.setText(lib.libraryName);

        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Population as buy
    // ---------------------------------------------------------------------------------------------

    private View populateAsBuy(Context context, View convertView, Library lib) {
        View view = View.inflate(context, R.layout.list_item_library_buy, null);
        TextView name = view.findViewById(R.id.list_item_library_name);
        TextView counter = view.findViewById(R.id.list_item_counter);

        name.setText(lib.libraryName);
        counter.setText(countSelectedWords(lib));

        return view;
    }

    /**
     * Formats selected over total words in the library; for example 120 words with 30 selected
     * reads "30/120".
     */
    private String countSelectedWords(Library lib) {
        int count = lib.getWordsCountInLibrary();
        int selectedCount = LearningHelper.getWordsCount(lib);
        return String.format("%d/%d", selectedCount, count);
    }

    // ---------------------------------------------------------------------------------------------
    // List listeners
    // ---------------------------------------------------------------------------------------------

    View.OnClickListener onSelectAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works like the group grid's toggle: it rebuilds the selection from unlocked,
            // downloaded libraries, or clears it when all are already ticked; nothing is saved
            // until donePressed.
            if (!areAllLibrariesSelected()) {
                checkedLibs.clear();
                for (Library lib : libs) {
                    if (lib.isDownloaded() && BuyHelper.isLibraryUnlocked(lib))
                        checkedLibs.add(lib);
                }
            } else {
                checkedLibs.clear();
            }
            adapter.notifyDataSetChanged();
            updateSelectAll();
        }
    };

    AdapterView.OnItemClickListener onNormalClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
            Library lib = adapter.getItem(position);
            // Groups are loaded before handing the library over, because the group grid reads
            // lib.groups in its onShown.
            lib.loadRelatedData();

            GroupFragmentData d = new GroupFragmentData();
            d.lib = lib;
            d.mode = data.mode;
            ((MainActivity) getActivity()).showByGroupFragment(d);
        }
    };

    AdapterView.OnItemClickListener onEditClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
            Library lib = adapter.getItem(position);

            // Locked or not yet downloaded libraries ignore taps in edit mode.
            if (BuyHelper.isLibraryUnlocked(lib) && lib.isDownloaded()) {
                if (checkForMatch(lib))
                    removeLibrary(lib);
                else
                    addLibrary(lib);

                adapter.notifyDataSetChanged();
                updateSelectAll();
            }
        }
    };
}
