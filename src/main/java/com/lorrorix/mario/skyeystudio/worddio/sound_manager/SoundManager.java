/*
 * Keeps two mp3 files per word (native and target) in the app's files directory, in a folder per
 * language pair or per user library, and downloads any that are missing on a background thread.
 * startAutomatic first clears the downloaded flag of words whose files are gone, then queues every
 * unlocked word not yet downloaded, checks the batch size against the network, and hands a copy of
 * the queue to a MyThread worker. Workers stop cooperatively through their isRunning flag. The
 * network observer stops or restarts them. A worker that fetched at least one word calls
 * startAutomatic again, so passes repeat until one fetches nothing. The shared state is
 * wordsToDownload, worker and allowMobile, and the synchronized methods guard it on this object's
 * monitor.
 */
package com.lorrorix.mario.skyeystudio.worddio.sound_manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.WNetworkChangeReceiver;
import com.lorrorix.mario.skyeystudio.worddio.communication.SoundProcessor;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Group;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.UserLibraryLanguageId;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.Word;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.helpers.BuyHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ObserverInterface;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;
import com.lorrorix.mario.skyeystudio.worddio.utils.FileUtils;
import com.lorrorix.mario.skyeystudio.worddio.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * SoundManager class responsible for downloading/deleting sounds for {@link Word}s.
 *
 * @see Word
 */
public class SoundManager {

    /**
     * Storages parent folder's name.
     */
    final private static String parentFolder = (WApp.inst).getFilesDir().getAbsolutePath();
    /**
     * Free-storage threshold in megabytes used by isSpaceAvailable, which needs strictly more than
     * this amount left.
     */
    final private static long mbLimit = 5;
    /**
     * ArrayList which keeps all words's which needs to be downloaded.
     */
    private ArrayList<Word> wordsToDownload = new ArrayList<Word>();
    /**
     * Most recently started download thread; stopping it only clears its flag and does not wait
     * for it, so an old worker can still finish its current word after a new one has started.
     */
    private MyThread worker;
    /**
     * Read by checkIsDownloadCompatible: 1 allows large batches on mobile data, 0 blocks them and
     * posts soundManagerMessageRequired, and any other value blocks them without a message.
     */
    private int allowMobile = 0;
    /**
     * Each word has one file per suffix, named by its id; word 12 uses "12_native.mp3" and
     * "12_target.mp3".
     */
    private static final String nativeTag = "_native.mp3";
    private static final String targetTag = "_target.mp3";

    /**
     * Creates parent directory (if needed) and sends to delete command for all files inside.
     */
    public void deleteLanguageFiles() {
        // Unregisters the network observer and flags the worker first, so automatic downloads stay
        // off until startAutomatic runs again.
        stop();
        File folder = new File(getLanguageFolder());
        if (folder.exists()) {
            // The folder comes from the current user's language pair, so with main 3 and target 7
            // it removes parentFolder/3_7. Failures and interruptions are caught, and the method
            // returns normally.
            String execute = "rm -r " + getLanguageFolder();
            Runtime runtime = Runtime.getRuntime();
            try {
                // The removal is waited for and its process released, so the files are gone when
                // this method returns.
                Process process = runtime.exec(execute);
                process.waitFor();
                process.destroy();
            } catch (IOException | InterruptedException e) {
            }
        }
    }

    /**
     * Stops downloading and removes one user library's folder with the same shell removal as
     * deleteLanguageFiles.
     */
    public void deleteUserLibraryFiles(int libraryId) {
        stop();
        File folder = new File(getLanguageFolder());
        if (folder.exists()) {
            String execute = "rm -r " + getUserLibraryFolder(libraryId);
            Runtime runtime = Runtime.getRuntime();
            try {
                Process process = runtime.exec(execute);
                process.waitFor();
                process.destroy();
            } catch (IOException | InterruptedException e) {
            }
        }
        // Only refills the shared queue with pending unlocked words; no worker is started here.
        getAutomaticallyWords();
    }

    /**
     * Returns/creates (if not exists) folder for passing language.
     *
     * @return String path to passing dir.
     */
    private String getLanguageFolder() {
        // With main language 3 and target 7 this gives parentFolder/3_7. mkdir creates just this
        // last level, under the app's files directory.
        String langFolder = parentFolder + "/" + WApp.inst.user.mainLanguageId + "_" + WApp.inst.user.targetLanguageId;
        File file = new File(langFolder);
        if (!file.exists())
            file.mkdir();
        return langFolder;
    }

    private String getUserFolder() {
        String userFolder = parentFolder + "/user_libs";
        File file = new File(userFolder);
        if (!file.exists())
            file.mkdir();
        return userFolder;
    }

    /**
     * Gives parentFolder/user_libs/<libraryId>. getUserFolder runs first so that the user_libs
     * parent exists before mkdir creates the child.
     */
    private String getUserLibraryFolder(int libraryId) {
        String userFolder = getUserFolder();
        String libFolder = userFolder + "/" + String.valueOf(libraryId);
        File file = new File(libFolder);
        if (!file.exists())
            file.mkdir();
        return libFolder;
    }

    /**
     * Returns sound path for passing word.
     *
     * @param w     Word to get the sound for.
     * @param stage Requested stage.
     * @return String path to sound file if exists.
     */
    public String getSoundForWord(UserWord w, WorddioPlayer.SoundTag stage) {
        String filePath;
        String t = "";
        // A stage other than NATIVE or TARGET keeps the empty suffix, so the path becomes just the
        // word id.
        switch (stage) {
            case NATIVE:
                t = nativeTag;
                break;
            case TARGET:
                t = targetTag;
                break;
        }
        // User library words are looked up in their library folder, and all others in the current
        // language pair folder.
        if (w.isUserLib()) {
            filePath = getUserLibraryWordPath(w.libraryId, w.id, t);
        } else {
            filePath = getLearningLanguageWordPath(w.id, t);
        }
        File sound = new File(filePath);
        // Null tells callers the sound is not on disk.
        if (!sound.exists())
            filePath = null;
        return filePath;
    }

    /**
     * Both files must exist; a word with only one of them counts as not downloaded.
     */
    public boolean checkIsDownloadedLearningLanguage(int id) {
        String nativePath = getLearningLanguageWordPath(id, nativeTag);
        String tagetPath = getLearningLanguageWordPath(id, targetTag);
        File n = new File(nativePath);
        File t = new File(tagetPath);
        return n.exists() && t.exists();
    }

    public boolean checkIsDownloadedUserLibrary(int libraryId, int wordId) {
        String nativePath = getUserLibraryWordPath(libraryId, wordId, nativeTag);
        String tagetPath = getUserLibraryWordPath(libraryId, wordId, targetTag);
        File n = new File(nativePath);
        File t = new File(tagetPath);
        return n.exists() && t.exists();
    }

    /**
     * Positions 0 to 6 each open a bundled asset sound, and any other position falls back to
     * arrow.mp3. If opening fails, the stack trace is printed and null is returned.
     */
    public AssetFileDescriptor getSoundBetweenWords(int position) {
        try {
            AssetFileDescriptor afd;
            switch (position) {
                case 0:
                    afd = WApp.inst.getAssets().openFd("arrow.mp3");
                    break;
                case 1:
                    afd = WApp.inst.getAssets().openFd("blip.mp3");
                    break;
                case 2:
                    afd = WApp.inst.getAssets().openFd("ding.mp3");
                    break;
                case 3:
                    afd = WApp.inst.getAssets().openFd("dong.mp3");
                    break;
                case 4:
                    afd = WApp.inst.getAssets().openFd("laser.mp3");
                    break;
                case 5:
                    afd = WApp.inst.getAssets().openFd("whoosh.mp3");
                    break;
                case 6:
                    afd = WApp.inst.getAssets().openFd("no_sound.mp3");
                    break;
                default:
                    afd = WApp.inst.getAssets().openFd("arrow.mp3");
                    break;
            }
            return afd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Will check and download all passed words.
     *
     * @param list ArrayList<Word>.
     */
    public synchronized void setWordsToDownload(ArrayList<Word> list) {
        // Replaces the queue with the given list and starts a worker at once, with none of the
        // unlock, network or size checks that startAutomatic applies.
        stopThread();
        wordsToDownload.clear();
        wordsToDownload.addAll(list);
        downloadWords();
    }

    public void setAllowMobile(int allowMobile) {
        this.allowMobile = allowMobile;
        // Only the value 1 triggers a pass here; other values are just stored for later checks.
        if (allowMobile == 1)
            startAutomatic();
    }

    public void startAutomatic() {
        // Registered before the pass so that network changes during or after it can stop or
        // restart downloads.
        NotificationCenter.networkStateChanged.addObserver(networkChanged);

        // The database and file checks run on a new thread, not on the caller's.
        new Thread(new Runnable() {
            public void run() {
                // The previous worker sees this at its next word and exits.
                stopThread();

                checkForDeletedSoundFiles();

                int size = getAutomaticallyWords();
                // With 60 pending words on mobile data and allowMobile 0, this posts the message
                // and starts nothing; with 49 words it downloads on any network.
                if (checkIsDownloadCompatible(size))
                    downloadWords();
            }
        }).start();
    }

    public void stop() {
        NotificationCenter.networkStateChanged.deleteObserver(networkChanged);
        // The current worker finishes the word it is on before it exits.
        stopThread();
    }

    /**
     * For each word marked downloaded that is missing either file, clears the flag on the word and
     * on its group and deletes its UserWord record, so getAllNotDownloaded returns it again.
     */
    private void checkForDeletedSoundFiles() {
        ArrayList<Word> downloaded = Word.getAllDownloaded();
        Log.d("SOUND MANAGER", "DOWNLOADED_WORDS: " + String.valueOf(downloaded.size()));

        for (Word w : downloaded) {
            if (w.isUserLib()) {
                if (!checkIsDownloadedUserLibrary(w.libraryId, w.id)) {
                    Log.d("SOUND MANAGER", "DOWNLOADED_USER_WORD_DELETED : " + String.valueOf(w.id));
                    w.downloaded = false;
                    w.update();
                    Group g = Group.getById(w.groupId);
                    if (g != null) {
                        g.downloaded = false;
                        g.update();
                    }
                    UserWord.deleteUserWord(w.id);
                }
            } else {
                if (!checkIsDownloadedLearningLanguage(w.id)) {
                    Log.d("SOUND MANAGER", "DOWNLOADED_WORD_DELETED : " + String.valueOf(w.id));
                    w.downloaded = false;
                    w.update();
                    Group g = Group.getById(w.groupId);
                    if (g != null) {
                        g.downloaded = false;
                        g.update();
                    }
                    UserWord.deleteUserWord(w.id);
                }
            }
        }
    }

    /**
     * Refills the shared queue with the not-downloaded words that BuyHelper reports as unlocked
     * and returns their count; locked words are left out.
     */
    private synchronized int getAutomaticallyWords() {
        wordsToDownload.clear();

        ArrayList<Word> pending = Word.getAllNotDownloaded();
        for (Word w : pending) {
            if (BuyHelper.isWordUnlocked(w))
                wordsToDownload.add(w);
        }

        Log.d("SOUND MANAGER", "NOT_DOWNLOADED_WORDS: " + String.valueOf(wordsToDownload.size()));
        return wordsToDownload.size();
    }

    private boolean checkIsDownloadCompatible(int sizeToDownload) {
        boolean compatible = true;
        Context context = WApp.getInstance().getApplicationContext();
        // Batches under 50 words are allowed on any connection; from 50 up they need Wi-Fi or
        // allowMobile equal to 1.
        if (sizeToDownload >= 50) {
            if (!NetworkUtils.isConnectedWifi(context) && allowMobile != 1) {
                if (allowMobile == 0)
                    NotificationCenter.soundManagerMessageRequired.notifyObservers(this, null);
                compatible = false;
            }
        }
        return compatible;
    }

    /**
     * Will create thread "worker" and run it.
     */
    private synchronized void downloadWords() {
        // With an empty queue nothing happens and any running worker is left alone.
        if (wordsToDownload.size() > 0) {
            // The previous worker is flagged to stop, and the new one iterates its own copy, so
            // later clear() or addAll() calls on wordsToDownload do not change what it iterates.
            stopThread();
            worker = new MyThread(new ArrayList<Word>(wordsToDownload));
            worker.start();
        }
    }

    /**
     * If "worker" exists, we will stop it.
     */
    private void stopThread() {
        // The flag is read only at the top of each loop iteration, so both downloads of the
        // current word finish before the worker exits.
        if (worker != null)
            worker.isRunning = false;
    }

    /**
     * Returns path to .mp3 file for passed word and file suffix.
     *
     * @param wordId     Id of a Word.
     * @param tag File suffix of a sound file.
     * @return String word path.
     */
    private String getUserLibraryWordPath(int libraryId, int wordId, String tag) {
        String userFolder = getUserLibraryFolder(libraryId);
        // Library 4, word 12 and the native suffix give parentFolder/user_libs/4/12_native.mp3.
        return String.format("%s/%d%s", userFolder, wordId, tag);
    }

    private String getLearningLanguageWordPath(int wordId, String tag) {
        String parent_lang = getLanguageFolder();
        return String.format("%s/%d%s", parent_lang, wordId, tag);
    }

    /**
     * Returns 0 when the library has no language record or when the tag matches neither suffix.
     */
    private int getUserLibraryLanguageId(int libraryId, String tag) {
        int languageId = 0;
        UserLibraryLanguageId libLangId = UserLibraryLanguageId.getUserLibraryLanguageId(libraryId);
        if (libLangId != null) {
            if (tag.equals(nativeTag)) {
                languageId = libLangId.mainLanguageId;
            } else if (tag.equals(targetTag)) {
                languageId = libLangId.targetLanguageId;
            }
        }
        return languageId;
    }

    /**
     * checks for minimum of left storage (5 MB's)
     */
    private boolean isSpaceAvailable() {
        // Exactly 5 MB left counts as not enough.
        return FileUtils.megaBytesLeft() > mbLimit;
    }

    /**
     * Synchronized version to update Word.
     *
     * @param w Word to update.
     */
    private synchronized void updateWord(Word w) {
        // Synchronized on the same monitor as the queue methods, so worker writes do not
        // interleave with them.
        w.downloaded = true;
        w.update();
    }

    /**
     * Synchronized version to update Group.
     *
     * @param g Group to update.
     */
    private synchronized void updateGroup(Group g) {
        g.downloaded = true;
        g.update();
    }

    /**
     * Notifies observers about new downloaded word with synchronization.
     *
     * @param g Group for downloaded words
     */
    private synchronized void notify(Group g) {
        // Logs progress as downloaded/total for the group, then posts the group to wordDownloaded
        // observers after every fetched word, even when the group is not yet complete.
        Log.d("---SOUND MANAGER---", "SOUND DOWNLOADED : GROUP_ID: " + String.valueOf(g.groupId) + " " + String.valueOf(g.getCountForDownloaded()) + "/" + String.valueOf(g.words.size()));
        NotificationCenter.wordDownloaded.notifyObservers(this, g);
    }

    /**
     * Background thread which will loop throw ArrayList and download passed words.
     */
    private class MyThread extends Thread {
        private ArrayList<Word> wordsToDownload;
        /**
         * Volatile so that a false written by stopThread on another thread is seen by the loop.
         */
        public volatile boolean isRunning = true;

        public MyThread(ArrayList<Word> words) {
            wordsToDownload = words;
        }

        @Override
        public void run() {
            try {
                // Set once a word of this pass is fetched.
                boolean fetched = false;
                for (Word w : wordsToDownload) {
                    if (!isRunning) {
                        Log.d("---SOUND MANAGER---", "THREAD STOPPED");
                        this.interrupt();
                        break;
                    }

                    // On low storage the loop ends after notifying observers, and no new pass starts.
                    // Words that were not reached stay not downloaded.
                    if (!isSpaceAvailable()) {
                        NotificationCenter.noStorageLeft.notifyObservers(this, null);
                        isRunning = false;
                        break;
                    }

                    // Words already flagged as downloaded in the copy are skipped with no pause.
                    if (!w.downloaded) {
                        // The files directory is created if missing before the path helpers make
                        // their subfolders under it.
                        File folder = new File(parentFolder);
                        if (!folder.exists())
                            folder.mkdir();

                        int mainId;
                        int targetId;
                        String nativeName;
                        String targetName;

                        if (w.isUserLib()) {
                            mainId = getUserLibraryLanguageId(w.libraryId, nativeTag);
                            targetId = getUserLibraryLanguageId(w.libraryId, targetTag);
                            nativeName = getUserLibraryWordPath(w.libraryId, w.id, nativeTag);
                            targetName = getUserLibraryWordPath(w.libraryId, w.id, targetTag);
                        } else {
                            mainId = WApp.inst.user.mainLanguageId;
                            targetId = WApp.inst.user.targetLanguageId;
                            nativeName = getLearningLanguageWordPath(w.id, nativeTag);
                            targetName = getLearningLanguageWordPath(w.id, targetTag);
                        }

                        // Both downloads are tried even if the first one fails.
                        boolean nativeSuccess = SoundProcessor.downloadSound(w.id, mainId, nativeName);
                        boolean targetSuccess = SoundProcessor.downloadSound(w.id, targetId, targetName);

                        // A word counts only when both files arrive; otherwise it stays not
                        // downloaded and is retried by a later pass.
                        if (nativeSuccess && targetSuccess) {
                            fetched = true;
                            updateWord(w);
                            Group g = Group.getById(w.groupId);
                            if (g != null) {
                                // The group flag is set only once every word in the group is
                                // downloaded.
                                if (g.areAllWordsDownloaded()) {
                                    updateGroup(g);
                                }
                                SoundManager.this.notify(g);
                            }
                        }

                        // Pauses 50 ms after each word that was attempted.
                        sleep(50);
                    }
                }

                // A worker that was not stopped and fetched a word starts a fresh automatic pass,
                // which queues whatever is still pending. A pass in which every word failed starts
                // none; its words are tried again at the next start or network change.
                if (isRunning && fetched)
                    startAutomatic();
            } catch (Exception e) {
                // Any exception, including an interruption during sleep, ends the pass without
                // starting a new one.
                e.printStackTrace();
            }
        }
    }  // MyThread

    /**
     * NO_NETWORK stops the worker, and any other mode runs a full startAutomatic pass, which
     * includes the size and network check.
     */
    private ObserverInterface<WNetworkChangeReceiver.NetworkMode> networkChanged = new ObserverInterface<WNetworkChangeReceiver.NetworkMode>() {
        @Override
        public void update(Object sender, WNetworkChangeReceiver.NetworkMode arg) {
            Log.d("SOUND MANAGER", "NETWORK CHANGED");

            if (arg == WNetworkChangeReceiver.NetworkMode.NO_NETWORK)
                stopThread();
            else
                startAutomatic();
        }
    };
}
