/*
 * Plays a word-learning loop on a MediaPlayer that is also its own prepared, completion and error
 * listener. startPlayer picks a random word, and its native and target clips play in the order set
 * in AppSettings, followed by a separator sound and then the next random word. Each clip is loaded
 * by playSound and started in onPrepared; onCompletion hands over to onComplete, which uses
 * counter, nativePlayed and firstPlayedTag to pick the next clip and schedules it on a fresh
 * java.util.Timer, so later steps run on timer threads. paused keeps prepared clips and
 * completions from advancing, and both timers are cancelled on pause, reset, stop and before each
 * new word. A ProgressBar sweeps from 0 to 100 across each word clip, and PlayerCallback reports
 * the chosen index, the word text, playback start and errors.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;
import com.lorrorix.mario.skyeystudio.worddio.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WorddioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener , MediaPlayer.OnErrorListener {

    private static final int timeTT = 500; // Time between target and target words.
    private static final int sec = 1000; // One second.

    private ProgressBar progress;
    private ObjectAnimator progressAnimator;
    private ArrayList<UserWord> words;
    private UserWord currentWord;
    private int currentIndex;
    private PlayerCallback callback;
    private SoundTag firstLanguageToPlay;
    private int timeBetweenNativeAndTarget;
    private int repeatTimes;
    private boolean slowMode;
    private float playBackSpeed;
    private Random random;
    private SoundTag firstPlayedTag;
    /**
     * Number of target clips started for the current word, missing ones included; reset to 0 in
     * preparePlayer and compared with repeatTimes in onComplete.
     */
    private int counter;
    /**
     * Set when the native clip of the current word starts; in target-first order it decides
     * whether the native clip is still due after the repeats.
     */
    private boolean nativePlayed;
    public boolean paused;
    private int soundBetweenIndex;
    /**
     * True while the separator sound is loaded or playing; onPrepared then skips the progress
     * sweep and startPlay, and onCompletion moves on to the next word instead of calling
     * onComplete.
     */
    private boolean soundBetween;

    /**
     * Only the most recently scheduled task and timer are held, so the stop methods cancel only
     * these.
     */
    private TimerTask soundTask;
    private Timer soundTimer;
    private TimerTask oneSecTask;
    private Timer oneSecTimer;

    public static final float normalSpeed = 1.f;
    public static final float slowSpeed = 0.5f;

    public WorddioPlayer(ArrayList<UserWord> words, ProgressBar pb) {
        this.words = words;
        this.progress = pb;
        this.random = new Random();
        initialize();
    }

    private void initialize() {

        this.setOnPreparedListener(this);
        this.setOnCompletionListener(this);
        this.setOnErrorListener(this);

        progress.setMax(100);
        // Animates the bar from its current value up to 100; onPrepared sets the duration for each
        // clip, so one sweep lasts one clip.
        progressAnimator = ObjectAnimator.ofInt(progress, "progress",progress.getMax());
    }

    public void startPlayer() {
        // Random.nextInt throws on a bound of 0, so words must hold at least one entry.
        int indexTemp = random.nextInt(words.size());

        // Index from here is used for the initialization of the widgets in learning mode.
        Log.d("WORDIO-PLAYER", "CURRENT-INDEX: " + String.valueOf(indexTemp));

        // Cancelled before switching words so a delayed sound or separator from the previous word
        // cannot fire afterwards; a separator cut off by a reset or an error no longer counts.
        stopOneSecTimer();
        stopSoundTimer();
        soundBetween = false;

        if (indexTemp > words.size() - 1) {
            indexTemp = 0;
        }
        if (indexTemp < 0) {
            indexTemp = words.size() -1 ;
        }

        try {
            callback.indexToBePlayed(indexTemp);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        this.currentIndex = indexTemp;
        this.currentWord = words.get(indexTemp);

        try {
            // A load failure is caught here and reported through callback.onError; nothing further
            // is scheduled for this word.
            preparePlayer();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            callback.onError();
        }
    }

    public void stopPlayer() {
        try {
            stop();
            // release frees the native player, so this object cannot be started again, whereas
            // resetPlayer returns it to the idle state and startPlayer can be called once more.
            release();
            stopSoundTimer();
            stopOneSecTimer();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resetPlayer() {
        try {
            stopSoundTimer();
            stopOneSecTimer();
            progressAnimator.pause();
            stop();
            reset();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * RANDOM is only a setting value; preparePlayer replaces it with NATIVE or TARGET before
     * anything plays.
     */
    public enum SoundTag {
        NATIVE,
        TARGET,
        RANDOM
    };

    public void playPlayer() {
        try {
            paused = false;
            progressAnimator.resume();
            start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pausePlayer () {
        try {
            stopSoundTimer();
            stopOneSecTimer();
            paused = true;
            pause();
            progressAnimator.pause();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallBack(PlayerCallback callBack) {
        this.callback = callBack;
    }

    private void preparePlayer() throws Exception {
        getSettings();
        counter = 0;
        nativePlayed = false;
        firstPlayedTag = firstLanguageToPlay;
        if (firstLanguageToPlay == SoundTag.RANDOM) {
            // nextInt(2) yields 0 or 1, which getSoundTag maps to NATIVE or TARGET, so RANDOM is
            // never kept as the played tag.
            firstPlayedTag = getSoundTag(new Random().nextInt(2));
        }
        if (firstPlayedTag == SoundTag.NATIVE) {
            playNativeSound();
        }
        else {
            playTargetSound();
        }
    }

    /**
     * Chooses the step after a word clip ends. Native first with repeatTimes 2: native (counter 0)
     * waits timeBetweenNativeAndTarget before the first target; that target (counter 1) waits 500
     * ms before the second; at counter 2 the one-second timer leads to the separator. With
     * repeatTimes 0 the native clip goes straight to the separator.
     */
    private void onComplete() throws Exception {
        if (firstPlayedTag == SoundTag.NATIVE) {
            if (counter < repeatTimes) {
                if (counter > 0) {
                    startSoundTimer(SoundTag.TARGET,timeTT);
                }
                else {
                    startSoundTimer(SoundTag.TARGET,timeBetweenNativeAndTarget);
                }
            }
            else {
                startOneSecTimer(true);
            }
        }
        // Target first with repeatTimes 2: targets at counter 1 and 2 are 500 ms apart, then the
        // native clip follows after timeBetweenNativeAndTarget, and its completion, seeing
        // nativePlayed, starts the separator timer. In this order the target plays at least once,
        // even with repeatTimes 0.
        if (firstPlayedTag == SoundTag.TARGET) {
            if (counter < repeatTimes) {
                startSoundTimer(SoundTag.TARGET,timeTT);
            }
            else {
                if (nativePlayed == false) {
                    startSoundTimer(SoundTag.NATIVE, timeBetweenNativeAndTarget);
                }
                else {
                    startOneSecTimer(true);
                    nativePlayed = false;
                }
            }
        }
    }

    private void playNativeSound() throws Exception {
        // Native clips always play at normal speed; slow mode affects target clips only.
        playBackSpeed = normalSpeed;

        try {
            callback.wordPrepared(currentWord.nativeLanguageWord);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        String path = WApp.inst.soundManager.getSoundForWord(currentWord, SoundTag.NATIVE);
        nativePlayed = true;
        // With no path nothing is prepared, so the clip counts as ended at once and the next step
        // is scheduled from here.
        if (!StringUtils.isNullOrEmpty(path)) {
            playSound(path);
        }
        else {
            onComplete();
        }

    }

    private void playTargetSound() throws Exception {
        if (slowMode) {
            playBackSpeed = slowSpeed;
        }
        else {
            playBackSpeed = normalSpeed;
        }

        try {
            callback.wordPrepared(currentWord.targetLanguageWord);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        String path = WApp.inst.soundManager.getSoundForWord(currentWord, SoundTag.TARGET);
        // Counted before prepare, so in onComplete counter already includes the clip that just
        // ended. A missing clip counts too and ends at once.
        counter ++;
        if (!StringUtils.isNullOrEmpty(path)) {
            playSound(path);
        }
        else {
            onComplete();
        }
    }

    /**
     * The bar is cleared before loading, and reset returns the player to the idle state that
     * setDataSource requires; prepare loads synchronously, after which onPrepared starts the clip.
     */
    private void playSound(String path) throws IOException {
        progressAnimator.pause();
        progress.setProgress(0);
        reset();
        setDataSource(path);
        prepare();
    }

    private void playSoundBetweenWords() throws Exception{
        Log.d("WORDDIO PLAYER", "SOUND BETWEEN WORDS");
        try {
            AssetFileDescriptor file =  WApp.inst.soundManager.getSoundBetweenWords(soundBetweenIndex);
                reset();
                // MediaPlayer allows the descriptor to be closed once setDataSource returns;
                // soundBetween is raised before prepare so onPrepared already sees a separator.
                setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                soundBetween = true;
                prepare();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setSpeed(float speed){
        // PlaybackParams exist from API 23, the first level above LOLLIPOP_MR1; on older devices
        // the speed is left as is, so slow mode has no effect there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PlaybackParams myPlayBackParams = getPlaybackParams();
            myPlayBackParams.setSpeed(speed);
            setPlaybackParams(myPlayBackParams);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Applied per clip after prepare, because playBackSpeed differs between native and
            // target clips.
            setSpeed(playBackSpeed);
            progressAnimator.setDuration(mp.getDuration());
            // A clip prepared on a timer thread while the user paused waits for playPlayer.
            if (paused) {
                return;
            }
            start();
            if (!soundBetween) {
                progressAnimator.start();
                callback.startPlay();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        try {
            // While paused, a completion schedules no next step.
            if (!paused) {
                progress.setProgress(0);
                if (soundBetween) {
                    // After the separator, one more second passes before startPlayer picks the
                    // next word.
                    startOneSecTimer(false);
                    soundBetween = false;
                } else {
                    onComplete();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("MEDIA PLAYER ERROR", String.valueOf(what));
        if (callback != null) {
            callback.onError();
        }

        // A new random word starts at once; returning true tells MediaPlayer the error is handled,
        // so onCompletion is not called for it.
        startPlayer();

        return true;
    }


    /**
     * Read again for every word, so setting changes apply from the next word. PLAY_TIME_BETWEEN is
     * stored in seconds and converted to milliseconds: 3 becomes 3000.
     */
    private void getSettings() {
        int firstLanguageSetting = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_FIRST_LANGUAGE);
        slowMode = (boolean) AppSettings.getSetting(AppSettings.Settings.PLAY_MODE);
        int timeBetweenNativeAndTargetInSec = (int) AppSettings.getSetting(AppSettings.Settings.PLAY_TIME_BETWEEN);
        repeatTimes = (Integer) AppSettings.getSetting(AppSettings.Settings.PLAY_REPEAT_TIMES);
        soundBetweenIndex = (Integer) AppSettings.getSetting(AppSettings.Settings.PLAY_SOUND);
        timeBetweenNativeAndTarget = timeBetweenNativeAndTargetInSec * sec;

        firstLanguageToPlay = getSoundTag(firstLanguageSetting);
    }

    /**
     * Maps a stored setting to a tag: 0 NATIVE, 1 TARGET, 2 RANDOM, and any other value NATIVE.
     */
    private SoundTag getSoundTag(int tag) {
        SoundTag soundTag = SoundTag.NATIVE;
        switch (tag) {
            case 0: soundTag = SoundTag.NATIVE;
                break;
            case 1: soundTag = SoundTag.TARGET;
                break;
            case 2: soundTag = SoundTag.RANDOM;
                break;
            default: soundTag = SoundTag.NATIVE;
        }

        return soundTag;
    }

    /**
     * Each call creates a new Timer thread, and the task runs there, so the next clip is prepared
     * off the caller's thread.
     */
    private void startSoundTimer(final SoundTag playedSound, int delay) {
        Log.d("WORDDIO PLAYER", "SOUND DELAY: " + String.valueOf(delay));
        soundTask = new TimerTask() {
            public void run() {
                try {
                    if (playedSound == SoundTag.NATIVE) {
                        playNativeSound();
                    }
                    if (playedSound == SoundTag.TARGET) {
                        playTargetSound();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        soundTimer = new Timer();
        soundTimer.schedule(soundTask, delay);
    }

    /**
     * With first true, the separator plays after one second; with false, startPlayer picks the
     * next word after one second.
     */
    private void startOneSecTimer (final boolean first) {
        Log.d("WORDDIO PLAYER", "ONE SEC TIMER ");
        oneSecTask = new TimerTask() {
            public void run() {
                try {
                    if (first) {
                        playSoundBetweenWords();
                    } else {
                        startPlayer();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        oneSecTimer = new Timer();
        oneSecTimer.schedule(oneSecTask,sec);
    }

    /**
     * Cancelling both the timer and its task keeps a scheduled step from running; clearing the
     * fields makes a second call do nothing beyond logging.
     */
    private void stopSoundTimer() {
        Log.d("WORDDIO PLAYER", "STOP SOUND DELAY");
        if (soundTimer != null) {
            soundTimer.cancel();
        }
        if (soundTask != null) {
            soundTask.cancel();
        }

        soundTask = null;
        soundTimer = null;
    }

    private void stopOneSecTimer() {
        Log.d("WORDDIO PLAYER", "STOP ONE SEC TIMER ");
        if (oneSecTimer != null) {
            oneSecTimer.cancel();
        }
        if (oneSecTask != null) {
            oneSecTask.cancel();
        }

        oneSecTask = null;
        oneSecTimer = null;
    }

    /**
     * startPlay fires when a word clip starts (never for the separator), wordPrepared passes the
     * text about to be heard, and indexToBePlayed passes the chosen word's position in the list.
     */
    public interface PlayerCallback {
        public void startPlay();
        public void onError();
        public void wordPrepared(String word);
        public void indexToBePlayed(int index);
    }
}
