// Replacement for JPush's basic notification style, which no registry here serves: icon, flags
// and defaults of the notifications posted under its builder id.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
        statusBarDrawable = context.getApplicationInfo().icon;
    }

    protected Notification.Builder newBuilder(Context context, String channelId, String title, String content) {
        return new Notification.Builder(context, channelId)
                .setSmallIcon(statusBarDrawable)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(notificationDefaults);
    }

    Notification build(Context context, String channelId, String title, String content) {
        Notification notification = newBuilder(context, channelId, title, content).build();
        notification.flags |= notificationFlags;
        return notification;
    }
}
