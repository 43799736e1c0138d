/*
 * Calls PushService.onStartCommand directly with an intent for each action and inspects the alarms
 * and notifications Robolectric records. Daily pushes are stored through PushDataItemMng, and only
 * the soonest of them is armed, as one exact RTC_WAKEUP alarm. One-time pushes are armed a delay
 * ahead, and clear removes both kinds. When an alarm fires, its receiver posts a notification and
 * restarts the service with the push action, which arms the next item.
 */
package com.fenbetra.mbzj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PushService service;
    private AlarmManager am;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // setupService runs the service up to onCreate; the tests then deliver each start command
        // themselves.
        service = Robolectric.setupService(PushService.class);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(am);
    }

    /**
     * Extras come in name and value pairs. A null action sends a null intent, as a sticky restart
     * does.
     */
    private void start(String action, String... extras) {
        Intent intent = action == null ? null : new Intent(app, PushService.class).setAction(action);
        for (int i = 0; intent != null && i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Adds a daily push due offsetMinutes from now; returns that moment in millis. */
    private long addDaily(String title, int offsetMinutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, offsetMinutes);
        start(PushService.SERVICE_ACTION_PUSH_ADD, "title", title, "msg", title + " msg", "ext", "e",
                "hour", "" + c.get(Calendar.HOUR_OF_DAY), "minute", "" + c.get(Calendar.MINUTE),
                "second", "" + c.get(Calendar.SECOND));
        // The returned moment carries the full date. For offset 0, the time of day it stores has
        // already passed by the time the service reads it.
        return c.getTimeInMillis();
    }

    private static void assertNear(long expected, long actual) {
        // Three seconds covers the milliseconds lost, since only hour, minute and second are sent,
        // plus the time the call itself takes.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 3000);
    }

    /**
     * Exactly one alarm must be armed, waking the device and with an exact window.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        assertEquals(AlarmManager.RTC_WAKEUP, list.get(0).type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, list.get(0).getWindowLengthMs());
        return list.get(0);
    }

    @Test
    public void addDailyPushSavesItOnceAndArmsOneExactAlarm() {
        long due = addDaily("Daily", 90);
        // An identical second add is a duplicate, leaving one stored item and one alarm.
        addDaily("Daily", 90);
        assertEquals(1, new PushDataItemMng(app).readItems().size());
        ScheduledAlarm alarm = onlyAlarm();
        assertNear(due, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushService.RECEIVER_ACTION_PUSH, fired.getAction());
        assertEquals("Daily", fired.getStringExtra("title"));
    }

    @Test
    public void oneTimePushArmsAlarmDelayAhead() {
        long now = System.currentTimeMillis();
        start(PushService.SERVICE_ACTION_PUSH_ADD_ONETIME, "title", "Once", "msg", "m", "ext", "e", "delaySecond", "600");
        ScheduledAlarm alarm = onlyAlarm();
        // A delaySecond of 600 puts the alarm at now plus 600000 ms.
        assertNear(now + 600000, alarm.triggerAtTime);
        assertEquals(PushService.RECEIVER_ACTION_PUSH_ADD_ONETIME, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void rescheduleAndRestartArmTheNextStoredItem() {
        PushDataItemMng mng = new PushDataItemMng(app);
        mng.saveItem(PushDataItemMngTest.item("Later", 180));
        mng.saveItem(PushDataItemMngTest.item("Sooner", 30));
        // The push action reads the stored items and arms the soonest: Sooner at +30 min ahead of
        // Later at +180 min.
        start(PushService.SERVICE_ACTION_PUSH);
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals("Sooner", shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
        am.cancel(alarm.operation);
        // After a cancel, a null-intent start arms the same PendingIntent again.
        start(null); // a sticky restart
        assertEquals(alarm.operation, onlyAlarm().operation);
    }

    @Test
    public void clearDropsItemsAndCancelsAlarms() {
        addDaily("Daily", 60);
        start(PushService.SERVICE_ACTION_PUSH_ADD_ONETIME, "title", "Once", "msg", "m", "ext", "e", "delaySecond", "60");
        // A daily alarm and a one-time alarm are armed side by side, and clear must remove both.
        assertEquals(2, alarms.getScheduledAlarms().size());
        start(PushService.SERVICE_ACTION_PUSH_CLEAR);
        assertTrue(new PushDataItemMng(app).readItems().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedDailyAlarmPostsNotificationAndArmsTheNextDay() {
        long due = addDaily("Now", 0); // due now: armed for tomorrow
        ScheduledAlarm alarm = onlyAlarm();
        // 86400000 ms is one day, because today's moment has already passed.
        assertNear(due + 86400000L, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        // The receiver runs on the main looper, so the looper is idled before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Now", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Now msg", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The fired alarm is gone, and nothing is armed until the service is started again with
        // the push action.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.SERVICE_ACTION_PUSH, next.getAction());
        // Delivering that start by hand arms tomorrow's alarm again.
        service.onStartCommand(next, 0, 2);
        assertNear(due + 86400000L, onlyAlarm().triggerAtTime);
    }
}
