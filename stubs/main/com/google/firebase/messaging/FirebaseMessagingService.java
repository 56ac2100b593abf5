// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase Cloud
// Messaging library: a plain Android Service whose onMessageReceived is called with each message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
