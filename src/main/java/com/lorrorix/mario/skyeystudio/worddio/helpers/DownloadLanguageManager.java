package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.database.sqlite.SQLiteDatabase;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.communication.IMessageReceived;
import com.lorrorix.mario.skyeystudio.worddio.communication.WResponse;
import com.lorrorix.mario.skyeystudio.worddio.communication.methods.GetWordsMethod;
import com.lorrorix.mario.skyeystudio.worddio.data.User;
import com.lorrorix.mario.skyeystudio.worddio.data.learning.LearningLanguage;
import com.lorrorix.mario.skyeystudio.worddio.database.DbRecord;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.utils.TaskUtils;

/**
 * Fetches the words of the user's language pair and stores them. Completion is reported through
 * NotificationCenter.learningLanguageDownloaded.
 */
public class DownloadLanguageManager {

    /**
     * Bumped by every start and stop, so only the reply of the latest start is used.
     */
    private volatile int downloadId;

    public boolean checkIsLanguageDownloaded() {
        User user = WApp.inst.user;
        return LearningLanguage.isLanguageDownloaded(user.mainLanguageId, user.targetLanguageId);
    }

    public synchronized void startDownload() {
        final int id = ++downloadId;
        final int nativeLanguage = WApp.inst.user.mainLanguageId;
        final int targetLanguage = WApp.inst.user.targetLanguageId;
        // The callbacks run on the request's worker thread.
        WApp.inst.processor.getWordsInBackground(new IMessageReceived<GetWordsMethod.Response>() {
            @Override
            public void onMessageReceived(GetWordsMethod.Response response) {
                if (id != downloadId) {
                    return;
                }
                if (response == null) {
                    finish(id, false);
                    return;
                }
                LearningLanguage language = response.learningLanguage;
                language.nativeLanguage = nativeLanguage;
                language.targetLanguage = targetLanguage;
                // One transaction: fast, and rolled back when stopDownload came in meanwhile.
                SQLiteDatabase db = DbRecord.getDatabase();
                db.beginTransaction();
                try {
                    language.insert();
                    if (id == downloadId) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                }
                finish(id, true);
            }

            @Override
            public void onError(int statusCode, WResponse.Error errorCodeResponse) {
                finish(id, false);
            }
        });
    }

    public synchronized void stopDownload() {
        downloadId++;
    }

    // Told from the main thread, so that an activity which starts the download in onCreate has
    // registered its observers in onStart before a fast reply is reported.
    private void finish(final int id, final boolean downloaded) {
        TaskUtils.postOnMain(new Runnable() {
            @Override
            public void run() {
                if (id == downloadId) {
                    NotificationCenter.learningLanguageDownloaded.notifyObservers(DownloadLanguageManager.this, downloaded);
                }
            }
        });
    }
}
