/*
 * Receives Firebase messages and token refreshes. A new token is saved to default
 * SharedPreferences and announced as a local "registrationComplete" broadcast. A data message
 * sends its title, message, id and link to the open screen as a local "pushNotification"
 * broadcast, and also posts a system notification with the same values, so both happen for every
 * data message.
 */
package com.obvelix.lucky.fcm;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // MainActivity reads "fcm_token" when it registers the device with the panel.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("fcm_token", token).apply();
        // PushNotificationsBroadcastReceiver picks this up on the open screen; the token is also
        // carried as the "token" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete").putExtra("token", token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages without a data payload are ignored, so they produce neither a broadcast nor a
        // notification.
        if (data == null || data.isEmpty()) return;
        String title = data.get("title");
        String message = data.get("message");
        String id = data.get("id");
        String link = data.get("link");

        Intent push = new Intent("pushNotification");
        push.putExtra("title", title);
        push.putExtra("message", message);
        push.putExtra("id", id);
        push.putExtra("link", link);
        LocalBroadcastManager.getInstance(this).sendBroadcast(push);

        // Posted even when a screen is open and showing the dialog for the same push.
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, id, link);
    }
}
