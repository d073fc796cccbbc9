/*
 * Wraps a MediaPlayer with a play/pause button and a progress bar found in the given view.
 * playSound resets the player and prepares the file asynchronously, and onPrepared starts playback
 * together with the progress animation. The button pauses and resumes both the sound and the
 * animation. The paused flag keeps onCompletion from resetting the progress while playback is
 * paused, and stopPlayer stops and releases the player.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge;

import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorrorix.mario.skyeystudio.worddio.R;

public class TestWordPlayer extends MediaPlayer implements  MediaPlayer.OnCompletionListener,
                                                            MediaPlayer.OnPreparedListener {

    private ImageView playButton;
    private ProgressBar playProgress;

    private ObjectAnimator progressAnimator;

    private boolean paused;

    public TestWordPlayer(View view){
        playButton = view.findViewById(R.id.play_button);
        playProgress = view.findViewById(R.id.play_progress);

        playButton.setOnClickListener(onPlayClick);

        setOnPreparedListener(this);
        setOnCompletionListener(this);

        playProgress.setMax(100);
        // Animates the bar's progress property from its current value up to its max of 100.
        progressAnimator = ObjectAnimator.ofInt(playProgress, "progress", playProgress.getMax());
    }

    public void playSound(String path){
        try {
            paused = false;

            // reset returns the player to its idle state, so a new data source can be set after an
            // earlier sound.
            reset();
            setDataSource(path);
            prepareAsync();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopPlayer(){
        try {
            stop();
            release();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updatePlayButton(){
        // Called after start or pause, so isPlaying reflects the new state: the icon shows pause
        // while playing and play otherwise.
        if(isPlaying())
        {
            playButton.setImageResource(R.drawable.pause);
        } else {
            playButton.setImageResource(R.drawable.play);
        }
    }

    View.OnClickListener onPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying()) {
                pause();
                progressAnimator.pause();

                paused = true;
            } else {
                start();
                progressAnimator.start();

                paused = false;
            }
            updatePlayButton();
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(!paused)
        {
            playProgress.setProgress(0);
            updatePlayButton();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playProgress.setProgress(0);
        progressAnimator.start();

        start();
        updatePlayButton();
    }
}
