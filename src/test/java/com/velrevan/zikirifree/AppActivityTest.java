/*
 * Robolectric tests for start-up and local notifications. Starting the activity must configure
 * each helper, and Localpush must schedule an RTC_WAKEUP alarm whose firing posts the
 * notification. Cancelling by id must remove only the matching alarms.
 */
package com.velrevan.zikirifree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class AppActivityTest extends AppTestBase {
    @Test
    public void startConfiguresEveryHelper() throws Exception {
        startApp();
        // The IAP key request reaching the game shows that InApp was configured during start.
        assertEquals("cplusCallGetIAPKey()", awaitGame("cplusCallGetIAPKey"));
        assertTrue(logOf("Tapjoy").contains("The connect call Success"));
        assertTrue(VungleHelper.canShow());
        assertTrue(UnityAdsHelper.canShow());
        assertEquals(app.getGoogleApiClient(), app.getGameHelper().getApiClient());
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() {
        startApp();
        long now = System.currentTimeMillis();
        Localpush.showLocalNotification("Come back", 60, 1);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is in seconds: 60 gives now + 60,000 ms, with 1 s of tolerance for the time
        // between reading now and scheduling.
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 1000);

        alarms.fireAlarm(alarm);
        // Firing the alarm only queues its delivery. Idling the main looper runs the queued work
        // that posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Zikiri", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_noti, notification.getSmallIcon().getResId());
        // Tapping the notification must reopen AppActivity with keyName "push".
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("push", opens.getStringExtra("keyName"));
    }

    @Test
    public void cancellingStopsOnlyItsAlarms() {
        startApp();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Localpush.showLocalNotification("a", 10, 1);
        Localpush.showLocalNotification("b", 10, 2);
        Localpush.showLocalNotification("c", 10, 3);
        // Alarms with ids 1, 2 and 3 are scheduled. Cancelling id 1 leaves two, and
        // cancelAllLocalNotification(0) then removes one more, leaving only the alarm whose
        // request code is 3.
        Localpush.cancelLocalNotification(1);
        assertEquals(2, alarms.getScheduledAlarms().size());
        Localpush.cancelAllLocalNotification(0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(3, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }
}
