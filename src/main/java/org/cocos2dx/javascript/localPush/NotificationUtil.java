/*
 * A stateless static helper: each call logs, looks up the system NotificationManager through the
 * given context and cancels all of this app's notifications at once.
 */
package org.cocos2dx.javascript.localPush;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class NotificationUtil {

    /**
     * Removes every notification the app has posted.
     */
    public static void clearAllNotifyMsg(Context context) {
        Log.d("NotificationUtil", "clearAllNotifyMsg");
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
