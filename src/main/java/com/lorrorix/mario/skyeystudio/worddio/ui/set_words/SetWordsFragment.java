/*
 * Entry screen of word setup, with one button per word category. Each button carries a Tags value
 * as its view tag, and one shared listener dispatches on it. The three word categories load on a
 * background thread, then open the library list with a LibraryFragmentData. The libraries button
 * opens MyLibrariesFragment. The mode received in onShown is passed along to both, and an overlay
 * is shown while WApp reports no downloaded language.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.set_words;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Category;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Library;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

public class SetWordsFragment extends UIFragment {

    /**
     * The mode travels with the data objects through the screens that follow.
     */
    public enum Modes { LEARN, TEST};

    /**
     * Stored as view tags so that one listener can tell the buttons apart.
     */
    private enum Tags {LEVELS, TOPIC, PHRASES, LIBRARIES, NO_DATA}

    private View noDataContainer;
    private View view;

    public Modes mode;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.SET_WORDS_CATEGORY), container, false);
        noDataContainer = view.findViewById(R.id.no_data_container);
        initButton(R.id.category_by_level, Tags.LEVELS);
        initButton(R.id.category_by_phrases, Tags.PHRASES);
        initButton(R.id.category_by_topic, Tags.TOPIC);
        initButton(R.id.category_my_libraries, Tags.LIBRARIES);
        // NO_DATA reaches the default branch, so a tap on the overlay does nothing. Setting a
        // listener makes it clickable, though, so while visible it takes taps that would otherwise
        // reach the views behind it.
        initButton(R.id.no_data_container, Tags.NO_DATA);
        return view;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);
        checkForData();
        // Unlike the other fragments here, mode is assigned even when data is null.
        mode = (Modes) data;
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).openCloseDrawer();
    }

    private void checkForData() {
        boolean downloadedLanguage = WApp.inst.languageDownloaded;
        // The overlay is shown exactly when WApp.inst.languageDownloaded is false.
        noDataContainer.setVisibility(downloadedLanguage ? View.GONE : View.VISIBLE);
    }

    private void initButton(int id, Tags tag) {
        View button = view.findViewById(id);
        button.setTag(tag);
        button.setOnClickListener(onCategoryClick);
    }

    View.OnClickListener onCategoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tags tag = (Tags) v.getTag();
            // LIBRARIES opens the user's libraries directly; the three word categories first load
            // their Category.
            switch (tag) {
                case LEVELS:
                    getWordCategory(LearningHelper.CategoriesTAG.WORDS_BY_LEVEL);
                    break;
                case TOPIC:
                    getWordCategory(LearningHelper.CategoriesTAG.WORDS_BY_TOPIC);
                    break;
                case PHRASES:
                    getWordCategory(LearningHelper.CategoriesTAG.WORDS_BY_PHRASES);
                    break;
                case LIBRARIES:
                    ((MainActivity) getActivity()).showMyLibrariesFragment(mode);
                    break;
                default:
                    break;
            }
        }
    };

    private void getWordCategory(LearningHelper.CategoriesTAG tag) {
        // The category loads on a new thread. TaskUtils.postOnMain brings the result back to the
        // main thread, which opens the library list and then dismisses the dialog.
        final LoadingDialog d = LoadingDialog.show(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Category c = LearningHelper.getCategoryWithoutData(tag);
                TaskUtils.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showByLibsFragment(c);
                        d.dismiss();
                    }
                });
            }
        }).start();
    }

    private void showByLibsFragment(Category category) {
        LibraryFragmentData data = new LibraryFragmentData();
        data.cat = category;
        // This library query runs on the main thread, keyed by the loaded category's categoryId.
        data.libs = Library.getLibrariesByCategoryWithoutRelatedData(category.categoryId);
        data.mode = mode;
        ((MainActivity) getActivity()).showByLibraryFragment(data);
    }
}
