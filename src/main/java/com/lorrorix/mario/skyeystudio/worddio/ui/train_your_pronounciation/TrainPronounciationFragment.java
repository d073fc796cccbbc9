/*
 * Shows the pronunciation-training screen: it loads the user's words to learn, sorted by id, and
 * steps through them one at a time, feeding each to a PronounciationPlayer built over the same
 * view. Navigation arrives from the player through IPlayerCallback, moves lastPlayedIndex with
 * wrap-around, and repaints the word, the volume bar and the library and group labels. The
 * position is kept in WApp.inst.lastTrainPronounciationIndex, written in onHide and read back in
 * onShown; onHide also releases the player's media resources. If no words are set, the user is
 * sent to the set-words screen instead.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.train_your_pronounciation;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserLearn;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LayoutEnum;
import com.lorrorix.mario.skyeystudio.worddio.helpers.LearningHelper;
import com.lorrorix.mario.skyeystudio.worddio.helpers.ModeHelper;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.MainActivity;
import com.lorrorix.mario.skyeystudio.worddio.ui.common.UIFragment;
import com.lorrorix.mario.skyeystudio.worddio.ui.set_words.SetWordsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrainPronounciationFragment extends UIFragment implements PronounciationPlayer.IPlayerCallback {
	private ArrayList<UserWord> words = new ArrayList<>();

	//UI elements.
	private TextView libraryName;
	private TextView groupId;
	private TextView word;
	private SeekBar volumeControl;
	/**
	 * Position in the sorted words list; getWord keeps it in range after each move.
	 */
	private int lastPlayedIndex;
	private View view;
	private PronounciationPlayer player;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(ModeHelper.getLayout(LayoutEnum.TRAIN_YOUR_PRONUNCIATION), container, false);
		libraryName = view.findViewById(R.id.library_name);
		groupId = view.findViewById(R.id.group_id);
		word = view.findViewById(R.id.played_word);
		volumeControl = view.findViewById(R.id.volume_control);
		volumeControl.setOnSeekBarChangeListener(volumeChange);

		// The player looks up its buttons and progress bar inside this same view.
		player = new PronounciationPlayer(this, view);
		return view;
	}

	private void checkForSetWords() {
		UserLearn userLearn = LearningHelper.getUserLearn();
		// With no words to learn, the set-words screen opens in LEARN mode and nothing is
		// populated.
		if (userLearn.wordsToLearn.size() == 0) {
			((MainActivity) getActivity()).showSetWordsFragment(SetWordsFragment.Modes.LEARN);
		} else {
			words.clear();
			words.addAll(userLearn.wordsToLearn);
			// Ascending id keeps the order fixed between visits, so the saved index points at the
			// same word as long as the set of words is unchanged.
			Collections.sort(words, new Comparator<UserWord>() {
				@Override
				public int compare(UserWord o1, UserWord o2) {
					return o1.id - o2.id;
				}
			});
			lastPlayedIndex = WApp.inst.lastTrainPronounciationIndex;
			populateData(getWord(lastPlayedIndex));
		}
	}

	@Override
	public void onShown(Object data) {
		super.onShown(data);
		checkForSetWords();
	}

	@Override
	public void backPressed() {
		((MainActivity) getActivity()).openCloseDrawer();
	}

	@Override
	public void onHide() {
		super.onHide();
		WApp.inst.lastTrainPronounciationIndex = lastPlayedIndex;
		if (player != null) player.destroy();
	}

	/**
	 * Populate the UI with control data.
	 *
	 * @param w
	 */
	private void populateData(UserWord w) {
		// setWord runs first, stopping any recording or playback and deleting the old recording
		// before the labels change.
		player.setWord(w);
		word.setText(w.targetLanguageWord);
		updateVolumeControl();
		updateWordInfo(w);
	}

	/**
	 * Update the volume control UI.
	 */
	private void updateVolumeControl() {
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar's range matches the music stream's steps, so progress maps one to one onto
		// volume.
		volumeControl.setMax(max_volume);
		volumeControl.setProgress(volume_level);
	}

	/**
	 * Update fragment information.
	 *
	 * @param w
	 */
	private void updateWordInfo(final UserWord w) {
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				// Runs off the main thread; the result reaches onPostExecute on the main thread.
				LearningLanguage language = LearningHelper.getLearningLanguage();
				return language.getLibPlayerData(w);
			}

			@Override
			protected void onPostExecute(String[] data) {
				try {
					// data[0] is the library name and data[1] the group; null clears both.
					// getString needs the fragment attached; any exception is printed and the
					// remaining labels are left as they were.
					groupId.setText(data == null ? "" : String.format("%s %s", getString(R.string.group), data[1]));
					libraryName.setText(data == null ? "" : data[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Get a word in a boundaries.
	 *
	 * @param position
	 * @return
	 */
	private UserWord getWord(int position) {
		// Wraps at both ends: with 5 words, next from index 4 gives 5, so 0; previous from 0 gives
		// -1, so 4. A saved index of 7 also becomes 0.
		if (position > words.size() - 1) position = 0;
		if (position < 0) position = words.size() - 1;
		lastPlayedIndex = position;
		return words.get(position);
	}

	/**
	 * The next button is pressed.
	 */
	@Override
	public void nextPressed() {
		// Moved before getWord, which wraps it and writes the result back.
		lastPlayedIndex++;
		populateData(getWord(lastPlayedIndex));
	}

	/**
	 * The previous button is pressed.
	 */
	@Override
	public void previousPressed() {
		lastPlayedIndex--;
		populateData(getWord(lastPlayedIndex));
	}

	/**
	 * Seek bar change listener.
	 */
	SeekBar.OnSeekBarChangeListener volumeChange = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// updateVolumeControl's setProgress also fires this listener; only touches by the user
			// change the stream volume. Flag 0 shows no system volume panel.
			if (fromUser) {
				AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
}
