/*
 * Schedules a local notification through PushManager, fires its alarm by hand and checks the icon,
 * auto-cancel flag, title and text of the notification that gets posted. It also checks that a
 * relaunch clears that notification, and that both a cancel and a delay that is not a number leave
 * no alarm scheduled.
 */
package org.cocos2dx.javascript.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.merge.battle.idel.defense.attack.plants.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppLauncher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() throws Exception {
        AppActivity activity = AppLauncher.launch();
        // The shadow lets the tests read the scheduled alarms and send their PendingIntent
        // directly.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationIsPostedWithTheAppStyleAfterItsDelayAndClearedOnStart() throws Exception {
        long before = System.currentTimeMillis();
        PushManager.addNotification("60", "Harvest", "Your plants are ready");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The delay "60" is in seconds, so the trigger time must fall between before + 60000 and
        // now + 60000 ms, bracketing the call's own clock read.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        // Sending the PendingIntent delivers the broadcast, and idling the main looper runs the
        // receiver that posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The small icon must be the app's push_icon resource.
        assertEquals(R.mipmap.push_icon, posted.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals("Harvest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your plants are ready", posted.extras.getString(Notification.EXTRA_TEXT));

        // A second launch must leave no notification showing.
        AppLauncher.launch();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelAndBadDelayLeaveNothingScheduled() {
        PushManager.addNotification("30", "a", "b");
        // Cancelling removes the alarm that was just scheduled.
        PushManager.cancelLocalNotification();
        assertNull(alarms.getNextScheduledAlarm());

        // "soon" makes addNotification throw NumberFormatException with nothing scheduled, so the
        // delay is parsed before any alarm is set.
        assertThrows(NumberFormatException.class, () -> PushManager.addNotification("soon", "a", "b"));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
