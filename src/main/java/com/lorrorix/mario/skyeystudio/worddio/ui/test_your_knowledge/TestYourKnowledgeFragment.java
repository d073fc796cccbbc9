/*
 * Runs the word test. onShown loads the current UserTest and sorts its words by id, and
 * generateNextQuestion shows the first word still at type 2 as a question built by TestWordData.
 * Tapping an answer stores the result on the word, marks the row and, after 1.5 s, asks for the
 * next question. When no type 2 word is left, the test is saved as passed or failed, the stored
 * current test id is cleared, and the matching result fragment is shown. Sound, labels and the
 * volume bar are refreshed for each question.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserTest;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.WDialog;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TestYourKnowledgeFragment extends UIFragment {

    private TestWordData data;
    private UserTest t;

    /**
     * When true, every row shows its correct or wrong mark and no row gets a new click listener;
     * it is reset to false for each new question.
     */
    private boolean show;

    private TextView libraryName;
    private TextView groupId;
    private TextView counter;
    private TextView wordToTest;
    private ListView answersList;
    private SeekBar volumeControl;
    private TestWordPlayer player;

    /**
     * Decides whether leaving the screen offers to keep the test. It is cleared when the test ends
     * or no test exists, so those cases skip the prompt.
     */
    private boolean showDialog = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.TEST_YOUR_KNOWLEDGE), container, false);

        libraryName = view.findViewById(R.id.library_name);
        groupId = view.findViewById(R.id.group_id);
        counter = view.findViewById(R.id.counter);
        wordToTest = view.findViewById(R.id.played_word);
        answersList = view.findViewById(R.id.answer_list);
        volumeControl = view.findViewById(R.id.volume_control);

        player = new TestWordPlayer(view);

        volumeControl.setOnSeekBarChangeListener(volumeChange);

        return view;
    }

    @Override
    public void onShown(Object data) {
        super.onShown(data);

        getUserTest();
    }

    @Override
    public void onHide() {
        super.onHide();

        // The sound is stopped each time the fragment hides, before any dialog is shown.
        player.stopPlayer();

        if(showDialog) {
            WDialog.show(getActivity(), getString(R.string.save_test), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Answering the save prompt through this listener drops the stored test id;
                    // the same -1 is written below when a test ends.
                    AppSettings.setSetting(AppSettings.Settings.CURRENT_TEST_ID, -1);
                }
            });
        }
    }

    @Override
    public void backPressed() {
        super.backPressed();
        ((MainActivity)getActivity()).openCloseDrawer();
    }

    private void getUserTest(){
        t = LearningHelper.getTest();

        // Without a current test, the user is sent to choose words in TEST mode; showDialog is
        // cleared first, so hiding this screen asks nothing.
        if(t == null)
        {
            showDialog = false;

            ((MainActivity)getActivity()).showSetWordsFragment(SetWordsFragment.Modes.TEST);
        } else {
            // Ascending id order gives the questions and TestWordData's counter a fixed sequence:
            // words with ids 9, 4 and 7 are asked as 4, 7, 9.
            Collections.sort(t.wordsToTest, new Comparator<UserWord>() {
                @Override
                public int compare(UserWord o1, UserWord o2) {
                    return o1.id - o2.id;
                }
            });

            generateNextQuestion();
        }
    }

    private void generateNextQuestion(){
        UserWord w = null;
        for(UserWord word : t.wordsToTest){
            // Type 2 marks a word not yet answered; answering sets it to 3 or 4, so each pass
            // moves on to the next unanswered word.
            if(word.type == 2) {
                w = word;
                break;
            }
        }

        if(w == null){
            // Both outcomes persist the result, turn off the save prompt and clear the current
            // test id before switching fragments. Only the passed value and the target screen
            // differ.
            if(t.isTestPassed()){
                t.passed = true;
                t.update();

                showDialog = false;

                AppSettings.setSetting(AppSettings.Settings.CURRENT_TEST_ID, -1);

                ((MainActivity)getActivity()).showTestSuccessFragment(t);
            } else {
                t.passed = false;
                t.update();

                showDialog = false;

                AppSettings.setSetting(AppSettings.Settings.CURRENT_TEST_ID, -1);

                ((MainActivity)getActivity()).showTestFailedFragment(t);
            }
        } else {
            populateData(TestWordData.generateTestWordData(w, t.wordsToTest));
        }
    }

    TestAdapter adapter;

    private class TestAdapter extends ArrayAdapter<String> {

        public TestAdapter(@NonNull Context context, ArrayList<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled, so both marks are hidden first and then set again from show.
            if(convertView == null)
            {
                convertView = View.inflate(getActivity(), R.layout.list_item_answer, null);
            }

            final String word = getItem(position);

            final TextView name = convertView.findViewById(R.id.answer);
            final View correct = convertView.findViewById(R.id.correct);
            final View wrong = convertView.findViewById(R.id.wrong);

            correct.setVisibility(View.GONE);
            wrong.setVisibility(View.GONE);
            name.setText(word);

            // After a wrong answer, every row reveals its mark, which shows which answer was
            // right.
            if(show)
            {
                if(data.isCorrect(word))
                {
                    correct.setVisibility(View.VISIBLE);
                } else {
                    wrong.setVisibility(View.VISIBLE);
                }
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first tap answers: the word has left type 2 by a later one.
                        if(data.userWord.type != 2)
                        {
                            return;
                        }

                        // A right answer marks only the tapped row, while a wrong one sets show
                        // and redraws the list so that all marks appear.
                        if(data.isCorrect(word))
                        {
                            data.makeUserWordCorrect();
                            correct.setVisibility(View.VISIBLE);
                        } else
                        {
                            data.makeUserWordWrong();
                            show = true;
                            notifyDataSetChanged();
                        }

                        // The 1.5 s delay keeps the marks on screen before the next question
                        // replaces the adapter.
                        TaskUtils.postOnMainAfter(1500, new Runnable() {
                            @Override
                            public void run() {
                                generateNextQuestion();
                            }
                        });
                    }
                });
            }

            return convertView;
        }
    }

    private void populateData(TestWordData data){
        this.data = data;

        // Returns to answer mode; the new adapter is built after this, so its rows get click
        // listeners.
        this.show = false;

        Log.d("WORD ID", String.valueOf(data.userWord.id));

        counter.setText(data.counter);

        wordToTest.setText(data.word);

        ArrayList<String> choices = new ArrayList<String>(data.choises.keySet());
        adapter = new TestAdapter(getActivity(), choices);

        answersList.setAdapter(adapter);

        player.playSound(data.soundPath);

        updateVolumeControl();
        updateLibraryAndGroupDetails(data.userWord);
    }

    private void updateLibraryAndGroupDetails(final UserWord w){
        // The lookup runs off the main thread, and onPostExecute sets the labels on it. A null
        // result leaves the previous labels, and an exception while formatting is printed.
        new AsyncTask<Void, Void, String[]>(){
            @Override
            protected String[] doInBackground(Void... params) {
                LearningLanguage language = LearningHelper.getLearningLanguage();
                return language.getLibPlayerData(w);
            }

            @Override
            protected void onPostExecute(String[] data) {
                if(data != null){
                    try {
                        groupId.setText(String.format("%s %s", WApp.inst.getString(R.string.group), data[1]));
                        libraryName.setText(data[0]);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    SeekBar.OnSeekBarChangeListener volumeChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user change the volume, so the setProgress in updateVolumeControl
            // does not write back to the stream.
            if (fromUser) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Progress maps straight to the stream's volume index, because the bar's max is
                // the stream's max; flag 0 shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Syncs the bar with the current music volume for each new question, for example index 7 of
     * 15.
     */
    private void updateVolumeControl(){
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeControl.setMax(max_volume);
        volumeControl.setProgress(volume_level);
    }
}
