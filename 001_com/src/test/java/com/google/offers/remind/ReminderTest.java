package com.google.offers.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import wb.gc.xmxx.zxb.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The reminder is a shared singleton, so each test sets the context and alarm manager it uses.
     */
    private final Reminder reminder = Reminder.getInstance();

    @Test
    public void loginStreakCountsCalendarDaysInARow() {
        TimeZone zone = TimeZone.getDefault();
        // Days are counted by calendar date in the default zone. The zone is pinned to Beijing
        // time and restored in finally, even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            reminder.mContext = app;
            long start = 1700000000000L; // 2023-11-15 06:13 in Beijing
            // Beijing times: 06:13, then 23:13 the same day (still 1), the next day 06:13 (2), the
            // day after at 00:13 (3), then day four after a skipped day (back to 1).
            long[] times = {start, start + 17 * HOUR, start + DAY, start + 2 * DAY - 6 * HOUR, start + 4 * DAY};
            int[] streak = {1, 1, 2, 3, 1};
            for (int i = 0; i < times.length; i++) {
                reminder.recordTime(app, times[i]);
                assertEquals("login " + i, streak[i], reminder.getContinuousLoginDays());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void alarmBringsTheReminderNotificationAfterDaysAway() throws Exception {
        reminder.mContext = app;
        reminder.alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(reminder.alarmManager);
        reminder.setRemindEnable(false);
        // While disabled, a request schedules no alarm.
        reminder.remindAfterMills(60000);
        assertNull(alarms.getNextScheduledAlarm());
        reminder.setRemindEnable(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        reminder.remindAfterMills(60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The alarm uses elapsed time without wake-up and is due exactly 60000 ms from now.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

        // A login now means no reminder is needed. A login two days back is then recorded, so the
        // fired alarm finds the player away.
        reminder.recordTime(app, System.currentTimeMillis());
        assertFalse(reminder.isNeedRemind(app));
        reminder.recordTime(app, System.currentTimeMillis() - 2 * DAY);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Any one of the remind_words entries may be picked.
        assertTrue(text, Arrays.asList(app.getResources().getStringArray(R.array.remind_words)).contains(text));
        assertEquals(3, app.getSharedPreferences("RecordTime", Context.MODE_PRIVATE).getInt("RequestDay", 0));
    }
}
