// Stand-in for Firebase's FirebaseMessagingService, whose messages come from Google's push
// servers: a plain Service that accepts message events (com.google.firebase.MESSAGING_EVENT) with
// the platform's default handling.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
