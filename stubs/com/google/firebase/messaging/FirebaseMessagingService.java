// Stands in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service; a run hands it a
// RemoteMessage through onMessageReceived (and a token through onNewToken) as the push host would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
