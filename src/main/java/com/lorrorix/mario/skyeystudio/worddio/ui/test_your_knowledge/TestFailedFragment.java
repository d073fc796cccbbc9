/*
 * Shows the result screen for a failed test. onShown receives the finished UserTest, and
 * populateData opens a loading dialog, then works out the score and the first tested word's
 * library and group on a background thread. It posts the texts and the dialog dismissal back to
 * the main thread through TaskUtils.postOnMain. The views that those posted writes use are bound
 * in onCreateView, so onCreateView has to run before onShown. The OK button returns to the home
 * screen, and back also toggles the activity's drawer.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserTest;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

public class TestFailedFragment extends UIFragment {

    UserTest t;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.TEST_FAILED), container, false);

        finishedText = view.findViewById(R.id.finished_text);
        groupText = view.findViewById(R.id.group_text);
        okay = view.findViewById(R.id.ok_button);

        okay.setOnClickListener(onOkClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
        // The data object must be the UserTest passed by the caller; any other type throws
        // ClassCastException at this cast.
        t = (UserTest) data;
        populateData(t);
    }

    @Override
    public void backPressed() {
        super.backPressed();
        ((MainActivity)getActivity()).openCloseDrawer();
    }

    TextView finishedText;
    TextView groupText;

    View okay;

    View.OnClickListener onOkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MainActivity)getActivity()).showHome();
        }
    };

    private void populateData(final UserTest t) {
        // The dialog is dismissed in both branches below, so it closes whether or not the library
        // lookup returns data.
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The score is correct answers over all tested words: for example, 7 right out of
                // 10 gives the test_finished text followed by "7/10".
                final int wordsCount = t.wordsToTest.size();
                final int correctCount = t.getCorrectCount();

                LearningLanguage language = LearningHelper.getLearningLanguage();
                // Library and group are looked up for the first word only; the result array holds
                // the library name at index 0 and the group id at index 1, as read below.
                String[] data = language.getLibPlayerData(t.wordsToTest.get(0));
                final String finishedString = String.format("%s %d/%d", getString(R.string.test_finished), correctCount, wordsCount);

                // On a null result only the score is posted, and the group text stays unset.
                if(data != null) {
                    final String groupId = String.format("%s %s", WApp.inst.getString(R.string.group), data[1]);
                    final String libraryName = data[0];

                    final String groupString = String.format("%s %s (%s).", getString(R.string.test_not_been_passed), libraryName, groupId);

                    // Views may only be touched on the main thread, so the texts are set inside a
                    // posted runnable rather than on this worker thread.
                    TaskUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();

                            finishedText.setText(finishedString);
                            groupText.setText(groupString);
                        }
                    });
                } else {
                    TaskUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            finishedText.setText(finishedString);
                        }
                    });
                }
            }
        }).start();
    }
}
