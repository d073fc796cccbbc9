package com.lorrorix.mario.skyeystudio.worddio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.helpers.NotificationHelper;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.ChangeModeData;
import com.lorrorix.mario.skyeystudio.worddio.notification_center.NotificationCenter;
import com.lorrorix.mario.skyeystudio.worddio.settings.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Service for receiver notification of reminder.
 * If reminder is active and it is the time of it fixed in Settings
 * that the notification will be created, otherwise - no
 */
public class WService extends Service {

    //timer length in 2 min
    private static final long timeout = 120000;
    //delay before the notification flag is reset, in ms
    private static final long reset_delay = 1000 * 60 * 15;
    private TimerTask serviceTask;
    private Timer serviceTimer;
    private boolean noNeedOfNotification; //flag means that notification has already been created and no other should be created
    private TimerTask resetNotificationTask;
    private Timer resetNotificationTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SERVICE", "STARTED");
        // The timer starts in onCreate, not onStartCommand, so repeated start requests to a
        // running service do not restart it.
        startServiceTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the timer then restarts
        // through onCreate.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SERVICE", "DESTROYED");
        // Both timers are cancelled here so their threads stop firing once the service is
        // destroyed.
        stopServiceTimer();
        stopResetTimer();
    }

    /**
     * Runs every 2 min on the timer thread. NOTIFICATION_TIME is expected as "H:mm"; a value
     * without ':' or with non-numeric parts throws inside the TimerTask.
     */
    private void checkAndAppendNotification() {
        String savedTimeNotification = (String) AppSettings.getSetting(AppSettings.Settings.NOTIFICATION_TIME);
        boolean reminder = (boolean) AppSettings.getSetting(AppSettings.Settings.NOTIFICATION);
        if (reminder && !noNeedOfNotification) {
            String[] timeParams = savedTimeNotification.split(":");
            int hour = Integer.parseInt(timeParams[0]);
            int minutes = Integer.parseInt(timeParams[1]);
            DateTime currentJoda = DateTime.now();
            int hourCurrent = currentJoda.getHourOfDay();
            int minutesCurrent = currentJoda.getMinuteOfHour();
            //today's date with the saved notification time
            DateTime requiredJoda = new DateTime(currentJoda.getYear(), currentJoda.getMonthOfYear(), currentJoda.getDayOfMonth(),
                    hour, minutes, 0);
            // Seconds are zeroed on both sides, so the comparison works to the minute.
            DateTime currentRealJodaForComparison = new DateTime(currentJoda.getYear(), currentJoda.getMonthOfYear(), currentJoda.getDayOfMonth(),
                    hourCurrent, minutesCurrent, 0);
            //allow a window of +/- 5 minutes around the notification time
            DateTime currentPlus = currentRealJodaForComparison.plusMinutes(5);
            DateTime currentMinus = currentRealJodaForComparison.minusMinutes(5);
            // Both bounds are exclusive. For a saved 08:00 it fires from 07:56 to 08:04, a
            // 9-minute window that a 2-min tick always hits. It does not wrap midnight: for a
            // saved 00:02 it opens at 00:00.
            if (requiredJoda.isAfter(currentMinus) && requiredJoda.isBefore(currentPlus)) {
                //we must create notification
                NotificationHelper.createNotificationForReminder(getApplicationContext());
                // The flag blocks repeats for 15 min, longer than the 9-minute window, so one
                // match gives one notification.
                noNeedOfNotification = true;
                startResetTimer();
            }
        }
    }

    private void checkAndAppendApplicationMode() {
        int mode = (int) AppSettings.getSetting(AppSettings.Settings.APPLICATION_MODE);
        //in auto mode the day/night mode follows the time of day
        if (mode == 0) {
            DateTime currentJoda = DateTime.now();
            DateTime dayTime = new DateTime(currentJoda.getYear(), currentJoda.getMonthOfYear(), currentJoda.getDayOfMonth(),
                    7, 0, 0);
            DateTime nightTime = new DateTime(currentJoda.getYear(), currentJoda.getMonthOfYear(), currentJoda.getDayOfMonth(),
                    22, 0, 0);
            DateTime current = new DateTime(currentJoda.getYear(), currentJoda.getMonthOfYear(), currentJoda.getDayOfMonth(),
                    currentJoda.getHourOfDay(), 0, 0);
            // Checked to the hour with exclusive bounds: hours 8 to 21 are day, and 0 to 7 and 22
            // to 23 are night.
            if (current.isAfter(dayTime) && current.isBefore(nightTime)) {
                //we're in day mode. So we have to change to day
                ChangeModeData data = new ChangeModeData();
                data.isFromSettings = false;
                data.mode = 1; //day mode
                // Sent on every tick, even when the mode is unchanged, and from the Timer thread
                // rather than the main thread.
                NotificationCenter.modeChanged.notifyObservers(this, data);
            } else {
                //we're in night mode. So we have to change to night
                ChangeModeData data = new ChangeModeData();
                data.isFromSettings = false;
                data.mode = 2; //night mode
                NotificationCenter.modeChanged.notifyObservers(this, data);
            }
        }
    }

    /**
     * Stopping first means a second call cannot leave two timers running. An initial delay of 0
     * runs the first check at once.
     */
    private void startServiceTimer() {
        stopServiceTimer();

        serviceTask = new TimerTask() {
            public void run() {
                checkAndAppendNotification();
                checkAndAppendApplicationMode();
            }
        };

        serviceTimer = new Timer();
        serviceTimer.scheduleAtFixedRate(serviceTask, 0L, timeout);
    }

    /**
     * One-shot task that clears the flag after 15 min. It is started only right after the flag is
     * set, so at most one is pending.
     */
    private void startResetTimer() {
        resetNotificationTask = new TimerTask() {
            public void run() {
                noNeedOfNotification = false;
            }
        };

        // The previous timer's one task has run by now, so its thread is ended before it is
        // replaced.
        if (resetNotificationTimer != null) {
            resetNotificationTimer.cancel();
        }
        resetNotificationTimer = new Timer();
        resetNotificationTimer.schedule(resetNotificationTask, reset_delay);
    }

    private void stopServiceTimer() {
        if (serviceTask != null) {
            serviceTask.cancel();
        }
        if (serviceTimer != null) {
            serviceTimer.cancel();
        }
        serviceTask = null;
        serviceTimer = null;
    }

    private void stopResetTimer() {
        if (resetNotificationTask != null) {
            resetNotificationTask.cancel();
        }
        if (resetNotificationTimer != null) {
            resetNotificationTimer.cancel();
        }
        resetNotificationTimer = null;
        resetNotificationTask = null;
        noNeedOfNotification = false;
    }
}
