// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the base of the app's
// messaging service; there is no FCM connection here, so only the callbacks are given.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
