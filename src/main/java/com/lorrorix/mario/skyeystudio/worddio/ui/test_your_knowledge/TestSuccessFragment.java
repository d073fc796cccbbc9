/*
 * Shows the result screen for a passed test. onShown takes the finished UserTest, and populateData
 * fills the score and the library and group line on a background thread before posting the texts
 * to the main thread. When the lookup returns data, it also logs a TEST_PASSED event with the
 * library name and the user's name, and then offers the rate-the-app dialog.
 * checkAndShowRateDialog allows that dialog only while the FEEDBACK setting is false. The three
 * share buttons use one listener that picks the network by view id, and back toggles the
 * activity's drawer after the base handling.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge;

import android.app.Activity;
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
import com.lorrorix.mario.skyeystudio.worddio.helpers.LogEventsHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.dialogs.LoadingDialog;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

public class TestSuccessFragment extends UIFragment {

    UserTest t;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.TEST_PASSED), container, false);

        finishedText = view.findViewById(R.id.finished_text);
        groupText = view.findViewById(R.id.group_text);

        facebookShare = view.findViewById(R.id.facebook_button);
        twitterShare = view.findViewById(R.id.twitter_button);
        googleShare = view.findViewById(R.id.google_button);

        facebookShare.setOnClickListener(onShareClick);
        twitterShare.setOnClickListener(onShareClick);
        googleShare.setOnClickListener(onShareClick);

        return view;
    }

    @Override
    public void onShown(Object data) {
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

    View facebookShare;
    View twitterShare;
    View googleShare;

    /**
     * One listener serves all three buttons; the switch on the clicked view's id chooses the
     * target, and an id that matches no case does nothing.
     */
    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            WApp app = WApp.getInstance();

            switch (v.getId()){
                case R.id.facebook_button:
                    app.socialHelper.shareToFacebook(activity);
                    break;
                case R.id.twitter_button:
                    app.socialHelper.shareToTwitter(activity);
                    break;
                case R.id.google_button:
                    app.socialHelper.shareToGoogle(activity);
                    break;
            }
        }
    };

    private void populateData(final UserTest t) {
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int wordsCount = t.wordsToTest.size();

                LearningLanguage language = LearningHelper.getLearningLanguage();
                String[] data = language.getLibPlayerData(t.wordsToTest.get(0));
                // The word count is used for both sides of the score, so a passed ten-word test
                // reads "10/10"; no per-answer count is read here.
                final String finishedString = String.format("%s %d/%d", getString(R.string.test_finished), wordsCount, wordsCount);

                // On a null result only the score is posted, and the group text stays unset.
                if(data != null) {
                    final String groupId = String.format("%s %s", WApp.inst.getString(R.string.group), data[1]);
                    final String libraryName = data[0];

                    final String groupString = String.format("%s (%s) %s", libraryName, groupId, getString(R.string.test_has_been_passed));

                    // Logged on the worker thread before the UI update is posted, and only when
                    // the library lookup returned data.
                    LogEventsHelper.logEvent(getActivity(), LogEventsHelper.Event.TEST_PASSED, LogEventsHelper.getTestPassedData(libraryName, WApp.inst.user.name));

                    TaskUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception thrown while dismissing the dialog, setting the texts
                            // or opening the rate dialog is caught and printed. A failure skips
                            // the remaining steps of this runnable without ending the posted task
                            // abnormally.
                            try {
                                loadingDialog.dismiss();

                                finishedText.setText(finishedString);
                                groupText.setText(groupString);

                                checkAndShowRateDialog();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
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

    /**
     * The flag is written true before the dialog opens, so a later passed test finds it set and
     * skips the dialog. The cast assumes getSetting returns a Boolean for FEEDBACK.
     */
    private void checkAndShowRateDialog() {
        boolean shown = (boolean) AppSettings.getSetting(AppSettings.Settings.FEEDBACK);
        if (!shown) {
            AppSettings.setSetting(AppSettings.Settings.FEEDBACK, true);
            WDialog.showEnjoyAppDialog(getActivity());
        }
    }
}
