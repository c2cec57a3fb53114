/*
 * Forwards each new Firebase Cloud Messaging token to AppsFlyer as the uninstall-tracking token,
 * after the base service handles it.
 */
package org.cocos2dx.javascript.sdk;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseManager extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("AppsFlyer", "firebase messaging new token:" + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
