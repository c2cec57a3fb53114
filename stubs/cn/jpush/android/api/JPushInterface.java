// Replacement for JPush's local notifications, which no registry here serves: builders are kept
// by id; a local notification is scheduled with AlarmManager at its broadcast time and, when it
// fires, posted through NotificationManager, styled by the builder registered under its builder id.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String CHANNEL_ID = "jpush_local";
    private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<Integer, BasicPushNotificationBuilder>();
    private static final Set<Integer> SCHEDULED = new HashSet<Integer>();

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        BUILDERS.put(builderId, builder);
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        int id = (int) notification.getNotificationId();
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra("id", id)
                .putExtra("builderId", (int) notification.getBuilderId())
                .putExtra("title", notification.getTitle())
                .putExtra("content", notification.getContent());
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), alarm(context, id, intent));
        SCHEDULED.add(id);
        Log.d(TAG, "local notification " + id + " at " + notification.getBroadcastTime());
    }

    public static void clearLocalNotifications(Context context) {
        for (int id : SCHEDULED) {
            alarmManager(context).cancel(alarm(context, id, new Intent(context, AlarmReceiver.class)));
        }
        SCHEDULED.clear();
        Log.d(TAG, "local notifications cleared");
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent alarm(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts a local notification when its alarm fires. */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("id", 0);
            SCHEDULED.remove(id);
            BasicPushNotificationBuilder builder = BUILDERS.get(intent.getIntExtra("builderId", 0));
            if (builder == null) {
                builder = new BasicPushNotificationBuilder(context);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify(id, builder.build(context, CHANNEL_ID,
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }
}
