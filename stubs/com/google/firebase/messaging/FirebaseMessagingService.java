// Stand-in for Firebase Cloud Messaging's service base class (the push service's host, not
// rebuilt): the host calls onNewToken when the device gets a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Firebase's own service returns a binder here.
        return null;
    }
}
