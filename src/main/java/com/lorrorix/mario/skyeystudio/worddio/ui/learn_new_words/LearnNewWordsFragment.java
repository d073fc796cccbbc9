/*
 * Drives the word-listening screen: it plays the user's chosen words through a WorddioPlayer and
 * shows the playback settings as buttons that cycle through values. On each showing,
 * checkForSetWords either sends the user to pick words or copies the words and sorts them by id.
 * It then builds a new player tied to the progress bar and refreshes every control from
 * AppSettings. The player reports back through the PlayerCallback methods, which update the word
 * text, the library and group labels and the play icon. A call-state observer, registered only
 * while the screen is shown, drops a running player when a call comes in and rebuilds it once the
 * call ends.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.WPhoneStateReceiver;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserLearn;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;
import com.lorrorix.mario.skyeystudio.worddio.utils.LanguageUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LearnNewWordsFragment extends UIFragment implements WorddioPlayer.PlayerCallback {
    private TextView libraryName;
    private TextView groupId;
    private TextView currentWord;
    private TextView speedModeText;
    private TextView intervalModeText;
    private TextView repeatModeText;
    private ImageView playButton;
    private View nextButton;
    private View previousButton;
    private ProgressBar playProgress;
    private View firstModeButton;
    private ImageView firstModeButtonIcon;
    private View intervalModeButton;
    private View repeatModeButton;
    private View speedModeButton;
    private ImageView speedModeIcon;
    private SeekBar volumeControl;

    /**
     * Null until preparePlayer runs, and null again after a call drops it; the media buttons and
     * onHide check for null.
     */
    private WorddioPlayer wordPlayer;

    /**
     * Last index the player reported through indexToBePlayed; updateWordInfo reads the word at
     * this position in words.
     */
    private int lastPlayedIndex;
    /**
     * The user's words sorted by id. The player is built over this list, and each check refills
     * the list in place instead of replacing it.
     */
    private ArrayList<UserWord> words = new ArrayList<>();

    /**
     * These four fields cache values from AppSettings, set by the update methods, so the setting
     * buttons can step on from the current value.
     */
    private int firstLanguage;
    private boolean speedMode;
    private int repeatTimes;
    private int secondsBetween;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.LEARN_NEW_WORDS), container, false);

        libraryName = view.findViewById(R.id.library_name);
        groupId = view.findViewById(R.id.group_id);
        currentWord = view.findViewById(R.id.played_word);

        playButton = view.findViewById(R.id.play_button);
        nextButton = view.findViewById(R.id.play_next);
        previousButton = view.findViewById(R.id.play_previous);

        playProgress = view.findViewById(R.id.play_progress);

        firstModeButton = view.findViewById(R.id.first_language_button);
        firstModeButtonIcon = view.findViewById(R.id.first_language_icon);

        speedModeButton = view.findViewById(R.id.speed_mode_button);
        speedModeIcon = view.findViewById(R.id.speed_mode_icon);
        speedModeText = view.findViewById(R.id.speed_mode_text);

        intervalModeButton = view.findViewById(R.id.interval_mode_button);
        intervalModeText = view.findViewById(R.id.interval_mode_text);

        repeatModeButton = view.findViewById(R.id.repeat_mode_button);
        repeatModeText = view.findViewById(R.id.repeat_mode_text);

        volumeControl = view.findViewById(R.id.volume_control);

        nextButton.setOnClickListener(onMediaButtonClick);
        previousButton.setOnClickListener(onMediaButtonClick);
        playButton.setOnClickListener(onMediaButtonClick);

        volumeControl.setOnSeekBarChangeListener(onVolumeChange);

        speedModeButton.setOnClickListener(onSettingButtonClick);
        firstModeButton.setOnClickListener(onSettingButtonClick);
        repeatModeButton.setOnClickListener(onSettingButtonClick);
        intervalModeButton.setOnClickListener(onSettingButtonClick);

        return view;
    }

    /**
     * With no words chosen, it opens the word-picking screen in LEARN mode and builds no player.
     * Otherwise it builds the player before populateData, because updatePlayButton reads the new
     * player's paused state.
     */
    private void checkForSetWords() {
        UserLearn userLearn = LearningHelper.getUserLearn();
        if(userLearn.wordsToLearn.size() == 0) {
            ((MainActivity) getActivity()).showSetWordsFragment(SetWordsFragment.Modes.LEARN);
        } else {
            words.clear();
            words.addAll(userLearn.wordsToLearn);
            Collections.sort(words, new Comparator<UserWord>() {
                @Override
                public int compare(UserWord o1, UserWord o2) {
                    // Ascending by id: for example, ids 7, 2, 5 play as 2, 5, 7, whatever order
                    // they came in.
                    return o1.id - o2.id;
                }
            });
            preparePlayer();
            populateData();
        }
    }

    @Override
    public void onShown(Object data) {
        checkForSetWords();
        // The observer is added on each showing and removed in onHide, so call events reach only a
        // visible screen.
        NotificationCenter.callStateChanged.addObserver(onCallStateChanged);
    }

    @Override
    public void onHide() {
        // Stops the player but keeps it; the next showing replaces it in checkForSetWords.
        if(wordPlayer != null) {
            wordPlayer.stopPlayer();
        }
        NotificationCenter.callStateChanged.deleteObserver(onCallStateChanged);
    }

    @Override
    public void backPressed() {
        ((MainActivity) getActivity()).openCloseDrawer();
    }

    /**
     * Builds a player over words that draws its progress into playProgress and reports back to
     * this fragment.
     */
    private void preparePlayer() {
        wordPlayer = new WorddioPlayer(words, playProgress);
        wordPlayer.setCallBack(this);
        // Starts after 500 ms. The runnable reads the wordPlayer field when it runs, not when it
        // is posted, and starts nothing once the screen has been hidden meanwhile.
        TaskUtils.postOnMainAfter(500, new Runnable() {
            @Override
            public void run() {
                if (!isHidden()) {
                    wordPlayer.startPlayer();
                }
            }
        });
    }

    /**
     * Reads every setting back from AppSettings and repaints the controls. It also runs after each
     * setting change, so the buttons show the stored values.
     */
    private void populateData() {
        updateVolumeControl();
        updateFirstLanguageButton();
        updateIntervalModeButton();
        updateRepeatModeButton();
        updateSlowModeButton();
        updatePlayButton();
    }

    /**
     * Scales the seek bar to the music stream's range: with a maximum of 15 and a level of 7, the
     * thumb sits near the middle.
     */
    private void updateVolumeControl() {
        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume_level= am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeControl.setMax(max_volume);
        volumeControl.setProgress(volume_level);
    }

    private void updateFirstLanguageButton() {
        // 0 shows the main language's drawable, 1 the target language's and 2 the random icon; any
        // other value leaves the icon unchanged.
        firstLanguage = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_FIRST_LANGUAGE);

        switch (firstLanguage) {
            case 0: firstModeButtonIcon.setImageResource(LanguageUtils.getDrawableForLanguage(WApp.inst.user.mainLanguageId));
                break;
            case 1: firstModeButtonIcon.setImageResource(LanguageUtils.getDrawableForLanguage(WApp.inst.user.targetLanguageId));
                break;
            case 2: firstModeButtonIcon.setImageResource(ModeHelper.isNightMode() ? R.drawable.random_night : R.drawable.random);
                break;
        }
    }

    private void updateSlowModeButton() {
        // When speed mode is on, the icon's tint is set to transparent; in night mode with speed
        // off, it is tinted white.
        speedMode = (boolean) AppSettings.getSetting(AppSettings.Settings.PLAY_MODE);
        // app mode 2 is the night mode
        boolean nightMode = WApp.inst.currentAppMode == 2;

        if(speedMode) {
            speedModeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent));
        }
        if(nightMode && !speedMode) {
            speedModeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

        }

        speedModeIcon.setImageResource(speedMode ? R.drawable.speed_active : R.drawable.speed_inactive);
        speedModeText.setText(speedMode ? R.string.on : R.string.off);
    }

    private void updateRepeatModeButton() {
        repeatTimes = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_REPEAT_TIMES);
        repeatModeText.setText(String.valueOf(repeatTimes));
    }

    private void updateIntervalModeButton() {
        secondsBetween = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_TIME_BETWEEN);
        intervalModeText.setText(String.valueOf(secondsBetween));
    }

    /**
     * Shows the pause icon while the player runs or is absent, and the play icon while it is
     * paused.
     */
    private void updatePlayButton() {
        // A player dropped by a call was playing and comes back playing.
        playButton.setImageResource(wordPlayer == null || !wordPlayer.paused ? R.drawable.pause : R.drawable.play);
    }

    /**
     * Looks up the library and group of the word at lastPlayedIndex off the main thread. Element 0
     * of the result is the library name and element 1 the group; a null result clears both labels.
     */
    private void updateWordInfo() {
        final UserWord word = words.get(lastPlayedIndex);
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                LearningLanguage learningLanguage = LearningHelper.getLearningLanguage();
                return learningLanguage.getLibPlayerData(word);
            }

            @Override
            protected void onPostExecute(String[] data) {
                // getString and the label updates may fail once the fragment is detached, so
                // errors are printed instead of thrown.
                try {
                    groupId.setText(data == null ? "" : String.format("%s %s", getString(R.string.group), data[1]));
                    libraryName.setText(data == null ? "" : data[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Resets the player and starts it again; which word plays is decided inside WorddioPlayer.
     */
    private void playNext() {
        wordPlayer.resetPlayer();
        wordPlayer.startPlayer();
    }

    private void playPrevious() {
        wordPlayer.resetPlayer();
        wordPlayer.startPlayer();
    }

    //On Click Listeners
    View.OnClickListener onSettingButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button steps its setting in a cycle and stores it: first language goes 0, 1, 2,
            // then back to 0; interval and repeat go 1, 2, 3, then back to 1 (a value of 3 becomes
            // 1); speed mode flips.
            switch (view.getId()) {
                case R.id.first_language_button: firstLanguage = firstLanguage + 1 > 2 ? 0 : firstLanguage + 1;
                                                AppSettings.setSetting(AppSettings.Settings.PLAY_FIRST_LANGUAGE, firstLanguage);
                                                break;
                case R.id.speed_mode_button: AppSettings.setSetting(AppSettings.Settings.PLAY_MODE, speedMode ? false : true );
                                            break;
                case R.id.interval_mode_button: secondsBetween = secondsBetween + 1 <= 3 ? secondsBetween + 1 : 1;
                                                AppSettings.setSetting(AppSettings.Settings.PLAY_TIME_BETWEEN, secondsBetween);
                                                break;
                case R.id.repeat_mode_button: repeatTimes = repeatTimes + 1 <= 3 ? repeatTimes + 1 : 1;
                                            AppSettings.setSetting(AppSettings.Settings.PLAY_REPEAT_TIMES, repeatTimes);
                                            break;
            }
            Toast.makeText(getActivity(), R.string.change_player_settings_message, Toast.LENGTH_SHORT).show();
            // New values are not pushed to the running player here; populateData only repaints the
            // controls and the cached fields from AppSettings.
            populateData();
        }
    };

    View.OnClickListener onMediaButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // During a call the player is dropped, and the buttons wait for it to come back.
            if (wordPlayer == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.play_previous: playPrevious();
                                        break;
                // Toggles on the player's paused flag, then repaints the icon from the new state.
                case R.id.play_button:  if (!wordPlayer.paused) {
                                            wordPlayer.pausePlayer();
                                        } else {
                                            wordPlayer.playPlayer();
                                        }
                                        updatePlayButton();
                                        break;
                case R.id.play_next: playNext();
                                    break;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener onVolumeChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user change the system music volume. setProgress in
            // updateVolumeControl also fires this listener, with fromUser false, and is ignored.
            if(fromUser) {
                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void indexToBePlayed(int index) {
        // The labels for this index fill in later, when updateWordInfo's background lookup
        // finishes.
        lastPlayedIndex = index;
        updateWordInfo();
    }

    @Override
    public void wordPrepared(final String word) {
        // Posted so that the text view is touched only on the main thread, whatever thread the
        // player calls from.
        TaskUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                currentWord.setText(word);
            }
        });
    }

    @Override
    public void startPlay() {
        updatePlayButton();
    }

    @Override
    public void onError() {
        // The toast is posted to the main thread, as in wordPrepared.
        TaskUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.sound_missing, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * CALLING stops and drops a running player only; a paused player is kept. In that case IDLE
     * finds a non-null player and rebuilds nothing.
     */
    ObserverInterface<WPhoneStateReceiver.CallState> onCallStateChanged = new ObserverInterface<WPhoneStateReceiver.CallState>() {
        @Override
        public void update(Object sender, WPhoneStateReceiver.CallState arg) {
            try {
                if(arg == WPhoneStateReceiver.CallState.CALLING) {
                    if(wordPlayer != null && !wordPlayer.paused) {
                        Log.d("PLAYER ", "CALL --- PLAYER STOPPED");
                        wordPlayer.stopPlayer();
                        wordPlayer = null;
                    }
                }

                // When the call ends, a dropped player is rebuilt after 500 ms through
                // checkForSetWords, unless the screen was hidden meanwhile. That re-reads the words
                // and starts a new player.
                if(arg == WPhoneStateReceiver.CallState.IDLE && wordPlayer == null) {
                        TaskUtils.postOnMainAfter(500, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("PLAYER ", "CALL --- PLAYER STARTED");
                                    if (!isHidden()) {
                                        checkForSetWords();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
