/*
 * Posts and clears the app's status-bar notifications: a reminder that opens the login screen when
 * tapped, and a progress bar for a language download. Both use the same notification id, so
 * posting one replaces the other, and removeNotification cancels whichever one is showing.
 */
package com.lorrorix.mario.skyeystudio.worddio.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lorrorix.mario.skyeystudio.worddio.R;
import com.lorrorix.mario.skyeystudio.worddio.ui.activities.LoginActivity;

public class NotificationHelper {

    /**
     * Calling notify again with this same id updates the existing notification in place instead of
     * adding a second one.
     */
    public static final int notificationId = 1;
    /**
     * This is the maximum passed to setProgress, so callers report progress on a scale of 0 to
     * 14000. For example, a progress of 7000 draws a half-filled bar.
     */
    public static final int loadingMax = 14000;


    public static void createNotificationForReminder(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.monkey_menu)
                        .setContentTitle("Worddio")
                        .setContentText("Come and learn new language!");
        Intent resultIntent = new Intent(context, LoginActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding LoginActivity's declared parent stack gives the tapped notification a back stack,
        // so Back goes to the parent screen instead of leaving the app.
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras, so repeated reminders do not create new pending intents.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static void updateNotificationForDownloadingLanguage(Context context, int progress) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.monkey_menu)
                        .setContentTitle("Worddio")
                        .setContentText("Downloading Language")
                        .setProgress(loadingMax, progress, false);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static void removeNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }
}
