/*
 * Posts a notification with a given title, text and tap intent. The channel, with the packageName
 * resource as its id and app_name as its name, is created on every call before the notification is
 * built on it. Every call uses 57 as both request code and notification id. A new notification
 * therefore replaces the previous one, and FLAG_UPDATE_CURRENT gives the earlier PendingIntent the
 * new intent's extras.
 */
package com.selnevo.solaflex.activities.classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selnevo.solaflex.R;

public class SelnevoNotificationManager {

    private Context ctx;
    private static final int ID_NOTIFICATION = 57;

    public SelnevoNotificationManager(Context ctx) {
        this.ctx = ctx;
    }

    //the method will show a simple notification
    //the pendingIntent is to open the activity from notifications
    public void showNotification(String title, String message, Intent intent) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, ID_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Creating a channel whose id already exists only updates its name, so repeating this on
        // every call keeps one channel.
        NotificationManagerCompat.from(ctx).createNotificationChannel(new NotificationChannelCompat.Builder(ctx.getString(R.string.packageName), NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(ctx.getString(R.string.app_name)).build());
        // setWhen(0) sets the notification's timestamp to 0 rather than the current time, and
        // setAutoCancel removes it once tapped.
        Notification mNotification = new NotificationCompat.Builder(ctx, ctx.getString(R.string.packageName))
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setContentText(message)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(ID_NOTIFICATION, mNotification);
    }

}
