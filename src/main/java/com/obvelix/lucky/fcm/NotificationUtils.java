/*
 * Builds and posts the push notifications shown by the messaging service, and clears them. Posting
 * first makes sure the "push" channel exists on Android O and later. It then wraps MainActivity,
 * carrying the push's id and link, in a PendingIntent, and posts a tap-to-dismiss notification
 * with an id drawn from the clock.
 */
package com.obvelix.lucky.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obvelix.lucky.R;
import com.obvelix.lucky.activities.MainActivity;

public class NotificationUtils {

    private static final String CHANNEL_ID = "push";

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only push ones.
        manager.cancelAll();
    }

    /**
     * Shows the message; its tap opens MainActivity (fresh task) with the "id" and "link" extras.
     */
    public static void showNotificationMessage(Context context, String title, String message, String id, String link) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every notification is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("link", link);
        // NEW_TASK with CLEAR_TASK makes the tap start MainActivity in a fresh task, clearing any
        // existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Keeps the low 28 bits of the clock so the id is a non-negative int; for example
        // 0x18C12345678 becomes 0x2345678. Using it as the request code as well gives each
        // notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras
        // of an earlier one.
        int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }
}
