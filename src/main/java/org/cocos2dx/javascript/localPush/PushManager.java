/*
 * Schedules JPush local notifications that appear a given number of seconds from now, using a
 * notification style that init registers under builder id 1. init stores the context in a static
 * field, clears existing notification messages and registers that style; addNotification and
 * cancelLocalNotification read the stored context, so init has to run first. The static counter
 * hands each scheduled notification its own id.
 */
package org.cocos2dx.javascript.localPush;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.merge.battle.idel.defense.attack.plants.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushManager {
    private static PushManager mInstace;
    private static Context mainActive;
    /**
     * Id for the next local notification, starting at 1 and raised after each scheduling, so calls
     * in one process get ids 1, 2, 3 and so on.
     */
    private static int count = 1;
    private static Map<Integer,NotifyObject> notifyObjects;

    public static PushManager getInstance() {
        if (mInstace == null) {
            mInstace = new PushManager();
        }
        return mInstace;
    }

    public void init(Context context ) {
         mainActive = context;
        NotificationUtil.clearAllNotifyMsg(mainActive);
        // Must follow the assignment above, because setStyleBasic builds its builder from
        // getContext().
        setStyleBasic();
    }

    public static Context getContext(){
        return mainActive;
    }

    /**
     * delaySeconds arrives as text and is parsed with Long.parseLong, so non-numeric input throws
     * NumberFormatException before anything is scheduled.
     */
    public static void addNotification(String delaySeconds, String title,String content){
        Log.d("addNotification", "addNotification");
        long now = System.currentTimeMillis();
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(1);
        ln.setContent(content);
        ln.setTitle(title);
        ln.setNotificationId(count);
        // For example, "30" gives now + 30 * 1000, a broadcast time 30000 ms after the current
        // clock.
        ln.setBroadcastTime(now + Long.parseLong(delaySeconds) * 1000);//表示delaySeconds秒后通知栏出现通知
        Map map = new HashMap();
        map.put("name", "jpush");
        map.put("test", "111");
        ln.setExtras(new JSONObject(map).toString());
        JPushInterface.addLocalNotification(getContext(), ln);
        // Raised only after the notification is added, so the id just used is the old value.
        count ++;
    }

    public static void cancelLocalNotification(){
        // Clears every local notification scheduled through JPush for the stored context, not one
        // chosen by id.
        JPushInterface.clearLocalNotifications(getContext());
    }
    private void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getContext());
        builder.statusBarDrawable = R.mipmap.push_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
        // Registered under builder id 1, the id addNotification sets, so local notifications
        // pick up this style.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * Registers a layout-based style under builder id 2, separate from the id 1 that
     * addNotification requests.
     */
    private void setStyleCustom() {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(getContext(), R.layout.customer_notitfication_layout,androidx.media.R.id.icon, androidx.media.R.id.title, androidx.media.R.id.text);
        builder.statusBarDrawable = R.mipmap.push_icon;
        builder.layoutIconDrawable = R.mipmap.push_icon;
        builder.developerArg0 = "developerArg2";
        JPushInterface.setPushNotificationBuilder(2, builder);
    }
}
