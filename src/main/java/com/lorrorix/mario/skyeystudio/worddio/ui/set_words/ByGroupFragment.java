/*
 * Shows one library's word groups as a numbered grid and lets the user choose which groups feed
 * the learn-word selection. onShown copies the library's groups into the adapter's backing list
 * and loads the saved selection into checkedGroups. editPressed switches grid taps to toggling
 * membership in checkedGroups. donePressed turns that set into word lists, stores them through
 * LearningHelper.mergeUserLearnWords and re-runs onShown to reload. Each cell is drawn as a buy,
 * downloading or normal cell depending on lock and download state, and while shown the fragment
 * listens for word-download notifications and redraws when a group's downloaded flag changes.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A simple {@link Fragment} subclass.
 */
public class ByGroupFragment extends UIFragment {

    /**
     * Last payload given to onShown; it is kept so onShown(null) can reload the same library,
     * which means the first onShown call must pass non-null data.
     */
    GroupFragmentData data;
    GroupAdapter adapter;
    GridView list;
    TextView libraryName;
    Library library;
    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than replaced, so
     * the adapter built in onCreateView keeps pointing at the same list.
     */
    ArrayList<Group> groups = new ArrayList<>();
    /**
     * Groups currently ticked, compared by groupId rather than by identity; replaced with a fresh
     * list from LearningHelper on every onShown, which drops ticks that were never saved.
     */
    ArrayList<Group> checkedGroups = new ArrayList<>();
    /**
     * True while the grid is in selection mode; it decides the click listener, checkbox visibility
     * and whether the select-all button is shown.
     */
    boolean edit = false;
    TextView selectAllText;
    View selectAllButton;

    public ByGroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SET_WORDS_GROUP), container, false);

        list = view.findViewById(R.id.group_grid);
        libraryName = view.findViewById(R.id.library_name);
        selectAllButton = view.findViewById(R.id.select_all_button);
        selectAllText = view.findViewById(R.id.select_all_button_text);

        adapter = new GroupAdapter(getActivity(), groups);
        list.setAdapter(adapter);

        selectAllButton.setOnClickListener(onSelectAllClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        // Every show starts outside selection mode, including the refresh that donePressed
        // triggers.
        edit = false;
        if (data != null)
            this.data = (GroupFragmentData) data;

        library = this.data.lib;
        libraryName.setText(library.libraryName);
        // The grid's contents come from library.groups on each show, so changes to the library
        // object appear after the next onShown.
        groups.clear();
        groups.addAll(library.groups);
        checkedGroups = LearningHelper.getSelectedGroups(library);

        switchMode();
        populateData();

        // Paired with deleteObserver in onHide, so download updates reach this fragment only while
        // it is shown.
        NotificationCenter.wordDownloaded.addObserver(wordDownloaded);
    }

    @Override
    public void onHide() {
        super.onHide();

        NotificationCenter.wordDownloaded.deleteObserver(wordDownloaded);
    }

    @Override
    public void backPressed() {
        // Back returns to whichever list opened this grid, chosen by the flag in the payload.
        if (data.isFromUserLibraries) {
            ((MainActivity) getActivity()).showMyLibrariesFragment(null);
        } else {
            ((MainActivity) getActivity()).showByLibraryFragment(null);
        }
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
        // Collect all words to temp arrays
        ArrayList<Word> allWords = new ArrayList<>();
        // allWords covers every group of the library, ticked or not, while selectedWords below
        // covers only ticked groups; both lists go to mergeUserLearnWords together.
        for (Group g : library.groups)
            allWords.addAll(g.words);

        // Collect words of the checked groups
        ArrayList<Word> selectedWords = new ArrayList<>();
        for (Group g : checkedGroups)
            selectedWords.addAll(g.words);

        // Store the selection
        LearningHelper.mergeUserLearnWords(allWords, selectedWords);

        // Just refresh view with current data
        onShown(null);

        ((MainActivity) getActivity()).hideDone();
        ((MainActivity) getActivity()).showEdit();
    }

    /**
     * In learn mode the edit action appears only when the library is unlocked; test mode always
     * hides it.
     */
    private void switchMode() {
        switch (data.mode) {
            case LEARN: {
                if (BuyHelper.isLibraryUnlocked(data.lib)) {
                    ((MainActivity) getActivity()).showEdit();
                } else {
                    ((MainActivity) getActivity()).hideEdit();
                }
                break;
            }
            case TEST: {
                ((MainActivity) getActivity()).hideEdit();
                break;
            }
        }
    }

    /**
     * Re-renders cells, re-syncs the select-all button, shows that button only in edit mode and
     * swaps the grid's click listener to match the mode.
     */
    private void populateData() {
        adapter.notifyDataSetChanged();
        updateSelectAll();
        selectAllButton.setVisibility(edit ? View.VISIBLE : View.GONE);

        list.setOnItemClickListener(edit ? onEditClick : onNormalClick);
    }

    private void updateSelectAll() {
        // Everything selectable ticked gives a dark gray deselect-all button; otherwise the
        // select-all button is tinted purple in night mode and green in day mode.
        if (areAllGroupsSelected()) {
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

    private boolean checkForMatch(Group grp) {
        for (Group gr : checkedGroups)
            if (gr.groupId == grp.groupId)
                return true;
        return false;
    }

    /**
     * Counts only groups that are unlocked and downloaded, the same ones edit taps and select-all
     * can tick, and compares that count with the size of checkedGroups. For example 4 selectable
     * groups with 4 ticked gives true; 0 selectable with 0 ticked is also true, so the button then
     * reads deselect all.
     */
    private boolean areAllGroupsSelected() {
        int selectedCount = checkedGroups.size();
        int allCount = 0;
        for (Group g : groups) {
            if (BuyHelper.isGroupUnlocked(g) && g.downloaded) {
                allCount++;
            }
        }
        return selectedCount == allCount;
    }

    private void addGroup(Group grp) {
        checkedGroups.add(grp);
    }

    /**
     * Removes at most one entry, the first with the same groupId, going through the iterator so
     * removal during the loop does not throw ConcurrentModificationException.
     */
    private void removeGroup(Group grp) {
        ListIterator<Group> iter = checkedGroups.listIterator();
        while (iter.hasNext()) {
            Group gr = iter.next();
            if (gr.groupId == grp.groupId) {
                iter.remove();
                break;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Group adapter
    // ---------------------------------------------------------------------------------------------

    private class GroupAdapter extends ArrayAdapter<Group> {

        public GroupAdapter(Context context, ArrayList<Group> objects) {
            super(context, 0, objects);
        }

        @Override
        public
        @NonNull
        View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Locked groups get the buy cell; unlocked groups get the normal cell when downloaded
            // and the downloading cell otherwise.
            Group gr = getItem(position);
            return
                    !BuyHelper.isGroupUnlocked(gr) ? populateChildAsBuy(getContext(), convertView, gr, position) :
                            gr.downloaded ? populateChildAsNormal(getContext(), convertView, gr, position) :
                                    populateChildAsDownloading(getContext(), convertView, gr, position);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Population as normal
    // ---------------------------------------------------------------------------------------------

    private View populateChildAsNormal(Context context, View convertView, Group gr, int position) {
        // A fresh cell is inflated on every call.
        View view = View.inflate(context, R.layout.grid_item_group, null);
        View container = view.findViewById(R.id.container);
        ImageView checked = view.findViewById(R.id.group_checkbox);
        TextView id = view.findViewById(R.id.group_number);
        TextView counter = view.findViewById(R.id.group_counter);
        TextView passed = view.findViewById(R.id.test_passed);

        // Cell numbers are 1-based display positions, so the first group shows 1.
        id.setText(String.valueOf(position + 1));
        counter.setText(countSelectedWords(gr));
        // INVISIBLE rather than GONE keeps the checkbox's space, so the cell layout does not shift
        // between modes.
        checked.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
        // The active icon needs both edit mode and a groupId match in checkedGroups.
        checked.setImageResource(edit & checkForMatch(gr) ? R.drawable.select_group_checked_active : R.drawable.select_group_checked_inactive);

        checkContainerState(gr, container, id, counter, passed);

        return view;
    }

    /**
     * Formats selected over total words; for example a group of 20 words with 5 selected reads
     * "5/20".
     */
    private String countSelectedWords(Group group) {
        int count = group.getCountForWords();
        int selectedCount = LearningHelper.getWordsCount(group);
        return String.format("%d/%d", selectedCount, count);
    }

    /**
     * Green wins whenever the group is passed, whatever its selection; otherwise the cell is
     * yellow if at least one word is selected and white if none are.
     */
    private void checkContainerState(Group gr, View container, TextView id, TextView counter, TextView passed) {
        if (LearningHelper.isGroupPassed(gr)) {
            makeContainerGreen(container, id, counter, passed);
        } else {
            int count = LearningHelper.getWordsCount(gr);
            if (count > 0) {
                makeContainerYellow(container, id, counter, passed);
            } else {
                makeContainerWhite(container, id, counter, passed);
            }
        }
    }

    private void makeContainerWhite(View container, TextView id, TextView counter, TextView passed) {
        container.setBackgroundResource(R.drawable.circle_group_white);
        id.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        passed.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        // The passed label is hidden in every state except green.
        passed.setVisibility(View.GONE);
    }

    private void makeContainerYellow(View container, TextView id, TextView counter, TextView passed) {
        container.setBackgroundResource(R.drawable.circle_group_yellow);
        id.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        passed.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        passed.setVisibility(View.GONE);
    }

    private void makeContainerGreen(View container, TextView id, TextView counter, TextView passed) {
        container.setBackgroundResource(R.drawable.circle_group_green);
        id.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        counter.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        passed.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        passed.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------------
    // Population as downloading
    // ---------------------------------------------------------------------------------------------

    private View populateChildAsDownloading(Context context, View convertView, Group gr, int position) {
        View view = View.inflate(context, R.layout.grid_item_group_downloading, null);
        TextView id = view.findViewById(R.id.group_number);
        TextView counter = view.findViewById(R.id.group_counter);
        ProgressBar progressBar = view.findViewById(R.id.download_progress);

        id.setText(String.valueOf(position + 1));
        counter.setText(countSelectedWords(gr));
        // The bar runs from 0 to the group's word count; for example 30 words with 12 downloaded
        // shows the bar at 12 of 30.
        progressBar.setMax(gr.words.size());
        progressBar.setProgress(gr.getCountForDownloaded());

        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Population as buy
    // ---------------------------------------------------------------------------------------------

    private View populateChildAsBuy(Context context, View convertView, Group gr, int position) {
        View view = View.inflate(context, R.layout.grid_item_group_buy, null);
        TextView id = view.findViewById(R.id.group_number);
        TextView counter = view.findViewById(R.id.group_counter);

        id.setText(String.valueOf(position + 1));
        counter.setText(countSelectedWords(gr));

        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Observers
    // ---------------------------------------------------------------------------------------------

    ObserverInterface<Group> wordDownloaded = new ObserverInterface<Group>() {
        // Matches the notified group by groupId against the shown list and copies only its
        // downloaded flag onto the shown instance; the first match ends the loop.
        @Override public void update(Object sender, final Group arg) {
            for (final Group g : groups) {
                if (g.groupId == arg.groupId) {
                    g.downloaded = arg.downloaded;
                    // The flag is written immediately, while the adapter refresh is handed to
                    // TaskUtils.postOnMain.
                    TaskUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // List listeners
    // ---------------------------------------------------------------------------------------------

    View.OnClickListener onSelectAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles: if not every selectable group is ticked, the selection is rebuilt from
            // scratch with all unlocked, downloaded groups; otherwise it is cleared. Changes stay
            // in memory until donePressed stores them.
            if (!areAllGroupsSelected()) {
                checkedGroups.clear();
                for (Group g : groups) {
                    if (g.downloaded && BuyHelper.isGroupUnlocked(g))
                        checkedGroups.add(g);
                }
            } else {
                checkedGroups.clear();
            }
            adapter.notifyDataSetChanged();
            updateSelectAll();
        }
    };

    AdapterView.OnItemClickListener onNormalClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
            Group group = adapter.getItem(position);
            // Tapping an unlocked group that is not yet downloaded hands its words to the sound
            // manager's download list instead of opening it.
            if (!group.downloaded && BuyHelper.isGroupUnlocked(group)) {
                WApp.inst.soundManager.setWordsToDownload(group.words);
            } else {
                // Test mode opens the test only for unlocked groups; taps on locked groups do
                // nothing in this branch.
                if (data.mode == SetWordsFragment.Modes.TEST) { // Test

                    if (BuyHelper.isGroupUnlocked(group)) {
                        LearningHelper.assignUserTestForTesting(group);
                        ((MainActivity) getActivity()).showTestYouKnowledgeFragment();
                    }

                } else { // Learn

                    // Learn mode opens the word list for any group reaching this branch, whether
                    // downloaded or locked.
                    WordFragmentData d = new WordFragmentData();
                    // groupId here is the 1-based cell number, not the group's own groupId; the
                    // group itself travels in d.group.
                    d.groupId = position + 1;
                    d.libraryName = library.libraryName;
                    d.group = group;
                    d.mode = data.mode;
                    ((MainActivity) getActivity()).showByWordFragment(d);
                }
            }
        }
    };

    AdapterView.OnItemClickListener onEditClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View view1, int position, long id) {
            Group grp = adapter.getItem(position);
            // Locked or not yet downloaded groups ignore taps in edit mode.
            if (BuyHelper.isGroupUnlocked(grp) && grp.downloaded) {
                if (checkForMatch(grp))
                    removeGroup(grp);
                else
                    addGroup(grp);

                adapter.notifyDataSetChanged();
                updateSelectAll();
            }
        }
    };
}
