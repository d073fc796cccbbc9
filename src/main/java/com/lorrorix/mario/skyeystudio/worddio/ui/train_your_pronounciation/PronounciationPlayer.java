/*
 * Drives a pronunciation-practice panel: one button plays the word's reference sound and then the
 * user's own recording, another records from the microphone into a single 3GP file on external
 * storage, and the next/previous buttons hand navigation back to the owner through
 * IPlayerCallback. Playback is a small sequence kept in switcher: 0 plays the target-language
 * sound, and each completion advances it; 1 plays the recording if the file exists; 2, or a
 * missing file, resets it to 0 and stops. startPlayer reads word, which setWord supplies; setWord
 * also stops recording and playback and deletes the previous recording. A Timer thread counts
 * recording seconds and posts each display update to the main thread.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.train_your_pronounciation;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PronounciationPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * One fixed path serves every word: each recording overwrites it, and setWord deletes it.
	 */
	public final static String recording = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Worddio/recording.3gp";
	ObjectAnimator progressAnimator;
	private IPlayerCallback playerCallback;
	private View view;
	private ImageView playButton;
	private int switcher;
	private UserWord word;
	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;
	/**
	 * Stays true while paused, from onPrepared until completion or stopPlayer; the play handler
	 * tells pause from resume by pairing it with mediaPlayer.isPlaying().
	 */
	private boolean playing;
	private boolean paused;
	//UI elements.
	private ProgressBar playProgress;
	private TextView recordTime;
	private View recordButton;
	private View recordIcon;
	private View nextButton;
	private View previousButton;
	/**
	 * Incremented on the Timer thread and read in the runnable posted to the main thread.
	 */
	private int seconds;
	private boolean isRecording;
	private TimerTask countDownTask;
	private Timer countDownTimer;

	/**
	 * Constructor
	 *
	 * @param playerCallback
	 */
	public PronounciationPlayer(IPlayerCallback playerCallback, View view) {
		this.playerCallback = playerCallback;
		this.view = view;
		initialize();
	}

	/**
	 * Set the current word.
	 *
	 * @param word
	 */
	public void setWord(UserWord word) {
		this.word = word;
		// The recording is stopped before its file is deleted, and stopPlayer resets switcher, so
		// the new word's first play starts with its reference sound.
		stopRecording();
		stopPlayer();
		File file = new File(recording);
		if (file.exists()) file.delete();
	}

	/**
	 * Release all resources.
	 */
	public void destroy() {
		// A recording in progress is stopped first, so its timer ends with it.
		stopRecording();
		try {
			if (mediaPlayer != null) mediaPlayer.release();
			if (mediaRecorder != null) mediaRecorder.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//UI

	/**
	 * Initialize the UI elements.
	 */
	private void initialize() {
		recordButton = view.findViewById(R.id.record_button);
		recordTime = view.findViewById(R.id.record_button_time);
		recordIcon = view.findViewById(R.id.record_button_icon);
		nextButton = view.findViewById(R.id.play_next);
		previousButton = view.findViewById(R.id.play_previous);
		playButton = view.findViewById(R.id.play_button);
		playProgress = view.findViewById(R.id.play_progress);
		nextButton.setOnClickListener(onNextClick);
		previousButton.setOnClickListener(onPrevClick);
		playButton.setOnClickListener(onPlayClick);
		recordButton.setOnClickListener(onRecordClick);
		playProgress.setMax(100);

		// With a single target value the animator starts from the bar's current progress, so
		// onPrepared zeroes the bar before each start to fill it 0 to 100.
		progressAnimator = ObjectAnimator.ofInt(playProgress, "progress", playProgress.getMax());
	}

	/**
	 * Update the play button.
	 */
	private void updatePlayButton() {
		if (mediaPlayer != null)
			playButton.setImageResource(mediaPlayer.isPlaying() ? R.drawable.pause : R.drawable.play);
		else
			playButton.setImageResource(R.drawable.play);
	}

	/**
	 * Stop the player and set the initial conditions.
	 */
	private void stopPlayer() {
		progressAnimator.pause();
		playProgress.setProgress(0);
		switcher = 0;
		playing = false;
		playButton.setImageResource(R.drawable.play);
		try {
			// Releasing and nulling makes startPlayer build a fresh player with both listeners
			// attached.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Start the player
	 */
	private void startPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
		}
		paused = false;
		File file = new File(recording);
		try {
			// reset returns the player to idle, so setDataSource is accepted again after a
			// previous clip.
			mediaPlayer.reset();
			// Trace: a click plays the reference at 0; its completion gives 1, so the recording
			// plays; that completion gives 2, which resets to 0 and returns with playing false, so
			// the next click starts over.
			if (switcher == 0)
				mediaPlayer.setDataSource(WApp.inst.soundManager.getSoundForWord(word, WorddioPlayer.SoundTag.TARGET));
			if (switcher == 1 && file.exists()) mediaPlayer.setDataSource(recording);
			if (switcher == 1 && !file.exists()) {
				switcher = 0;
				return;
			}
			if (switcher == 2) {
				switcher = 0;
				return;
			}

		} catch (Exception ex) {
			// A sound that cannot be read ends the sequence like a missing recording.
			ex.printStackTrace();
			switcher = 0;
			return;
		}
		// Returns at once; playback begins in onPrepared.
		mediaPlayer.prepareAsync();
	}

	//click handlers

	/**
	 * Record button click handler.
	 */
	View.OnClickListener onRecordClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
		}
	};

	/**
	 * Play button click handler.
	 */
	View.OnClickListener onPlayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer != null) {
				// playing with the player idle means a clip the user paused, so it is resumed
				// instead of restarted.
				if (playing && mediaPlayer.isPlaying() == false) {
					//resume playing.
					mediaPlayer.start();
					progressAnimator.start();
					paused = false;
					updatePlayButton();
					return;
				} else if (playing && mediaPlayer.isPlaying()) {
					//pause playing.
					mediaPlayer.pause();
					progressAnimator.pause();
					paused = true;
					updatePlayButton();
					return;
				} else if (!playing) {
					startPlayer();
				}
			} else {
				startPlayer();
			}
			// After startPlayer the player is still preparing and shows the play icon; onPrepared
			// switches it to pause.
			updatePlayButton();
		}
	};

	/**
	 * Next button click handler.
	 */
	View.OnClickListener onNextClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The owner's callback loads the neighbouring word through setWord, which already
			// stops playback; the stop afterwards leaves the bar and icon reset.
			playerCallback.nextPressed();
			stopPlayer();
		}
	};

	/**
	 * Previous button click handler.
	 */
	View.OnClickListener onPrevClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			playerCallback.previousPressed();
			stopPlayer();
		}
	};

	//Recording section.

	/**
	 * Start the audio recording.
	 */
	private void startRecording() {
		// Playback is stopped and the sequence reset before the microphone opens.
		stopPlayer();
		try {
			File file = new File(recording);
			// Creates the Worddio folder on first use.
			file.getParentFile().mkdirs();
			if (file.exists() == false) file.createNewFile();
			mediaRecorder = new MediaRecorder();
			// MediaRecorder requires this order: source, format, encoder and output file, then
			// prepare, then start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(recording);
			mediaRecorder.prepare();
		} catch (Exception ex) {
			// Without a prepared recorder nothing is recorded, e.g. when the folder cannot be
			// written or the microphone permission was denied.
			ex.printStackTrace();
			return;
		}
		mediaRecorder.start();
		recordIcon.setVisibility(View.GONE);
		recordTime.setVisibility(View.VISIBLE);
		seconds = 0;
		isRecording = true;
		startCountdownTimer();
	}

	/**
	 * Try to stop the recording.
	 */
	private void stopRecording() {
		if (isRecording) {
			// Cleared first, so a repeated call does nothing.
			isRecording = false;
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Also when stop throws, e.g. right after start with nothing recorded.
					mediaRecorder.release();
					stopCountDownTimer();
				}
			}
			recordIcon.setVisibility(View.VISIBLE);
			recordTime.setVisibility(View.GONE);
			recordTime.setText("");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances the sequence only when the clip ended on its own, not while the user has
		// paused.
		if (!paused) {
			playing = false;
			switcher++;
			startPlayer();
			updatePlayButton();
		}
	}

	/**
	 * Media player is prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		playProgress.setProgress(0);
		// The bar fills over the clip's duration in ms.
		progressAnimator.setDuration(mp.getDuration());
		progressAnimator.start();
		playButton.setImageResource(R.drawable.pause);
		// Set here rather than in startPlayer, so a click during preparation takes the not-playing
		// branch.
		playing = true;
		mp.start();
		updatePlayButton();
	}

	/**
	 * Audio recording timer, counts the elapsed seconds.
	 */
	private void startCountdownTimer() {
		countDownTask = new TimerTask() {
			@Override
			public void run() {
				seconds++;
				TaskUtils.postOnMain(new Runnable() {
					@Override
					public void run() {
						recordTime.setText(StringUtils.convertToTime(seconds));
					}
				});
			}
		};
		countDownTimer = new Timer();
		// The first tick runs at once, so the display reads 1 right after start; after 2.5 s
		// seconds is 3.
		countDownTimer.scheduleAtFixedRate(countDownTask, 0, 1000);
	}


	private void stopCountDownTimer() {
		// Timer.cancel ends the timer thread; both fields are nulled so the next recording builds
		// a new pair.
		if (countDownTask != null) countDownTask.cancel();
		if (countDownTimer != null) countDownTimer.cancel();
		countDownTimer = null;
		countDownTask = null;
	}

	/**
	 * Implemented by the screen that owns the word list; the player only reports presses and does
	 * not move between words itself.
	 */
	public interface IPlayerCallback {
		/**
		 * Next button pressed.
		 */
		public void nextPressed();

		/**
		 * Previous button pressed.
		 */
		public void previousPressed();
	}
}
