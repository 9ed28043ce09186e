/*
 * Handles the alarm broadcast set by Localpush and posts a notification with the app name as its
 * title and the message extra as its text, using the default vibration and sound. Tapping it opens
 * AppActivity with keyName set to "push" and dismisses the notification.
 */
package com.velrevan.zikirifree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class LocalpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Falls back to 0 if the extra is missing. Using the alarm's code as the notification id
        // means a later alarm with the same code replaces the shown notification.
        int id = intent.getIntExtra("notification_id", 0);
        String txt = intent.getStringExtra("message");

        Intent sender = new Intent(context, AppActivity.class);
        sender.putExtra("keyName", "push");
        NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same activity
        // PendingIntent, which works because they all carry the same extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sender, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_noti);
        builder.setTicker(txt);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(txt);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND );
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
