/*
 * Runs when the daily reminder alarm fires and posts a notification that opens MainActivity when
 * tapped and then dismisses itself. It plays the default notification sound, vibrates, and is
 * stamped with the time it was built.
 */
package com.pelvero.saravade.relax;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class ReminderNotifReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in its task instead of
        // stacking another copy on top.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern waits 500 ms, then vibrates for 800 ms.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("It's time for your relaxation \uD83D\uDE0A")
                .setContentText("People who take time-out on a regular basis tend to be some of the happiest people on the planet.")
                .setSound(defaultUri)
                .setAutoCancel(true).setWhen(when)
                .setContentIntent(pendingNotificationIntent)
                .setVibrate(new long[]{500, 800});
        Notification n = mBuilder.build();
        // The fixed id 22 means each new reminder replaces one still showing rather than piling
        // up.
        notificationManager.notify(22, n);

    }
}
