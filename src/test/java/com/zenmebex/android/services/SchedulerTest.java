/*
 * Checks the alarms Scheduler sets. Each service's alarm must fire after the requested delay and
 * carry that delay as a "seconds" or "minutes" extra. Rescheduling must replace the alarm, and
 * cancelling must remove it.
 */
package com.zenmebex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken before any scheduling, so the 2 s tolerance in assertAlarm absorbs the time the test
     * itself takes.
     */
    final long now = System.currentTimeMillis();

    void assertAlarm(Class<? extends Service> service, long delayMillis, String extra, int value) {
        ScheduledAlarm alarm = Host.alarmFor(service);
        assertEquals(now + delayMillis, alarm.getTriggerAtMs(), 2_000);
        // A missing extra reads as -1, so it fails for any expected value here.
        assertEquals(value, shadowOf(alarm.operation).getSavedIntent().getIntExtra(extra, -1));
    }

    @Test
    public void schedulesAfterSecondsMinutesOrTheBundlesMinutes() {
        Scheduler.scheduleExecution(app, GatheringSyncService.class, 30, TimeUnit.SECONDS);
        Scheduler.scheduleExecution(app, UserEntityUploadService.class, 5, TimeUnit.MINUTES);
        Bundle config = new Bundle();
        config.putInt("minutes", 3);
        // The Bundle form takes its delay from the "minutes" key: 3 gives now + 180_000 ms.
        Scheduler.scheduleExecution(app, AppConfigurationSyncService.class, config);

        assertAlarm(GatheringSyncService.class, 30_000, "seconds", 30);
        assertAlarm(UserEntityUploadService.class, 5 * 60_000, "minutes", 5);
        assertAlarm(AppConfigurationSyncService.class, 3 * 60_000, "minutes", 3);
    }

    @Test
    public void aSecondScheduleReplacesTheFirstAndCancelRemovesIt() {
        Scheduler.scheduleExecution(app, UserEntityUploadService.class, 30, TimeUnit.SECONDS);
        // Without a delay the test expects the ten-minute default: trigger at now + 600_000 with
        // minutes = 10.
        Scheduler.scheduleExecution(app, UserEntityUploadService.class);

        // Exactly one alarm, because the second call replaced the 30 s one instead of adding to
        // it.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertAlarm(UserEntityUploadService.class, 10 * 60_000, "minutes", 10);

        Scheduler.cancelExecution(app, UserEntityUploadService.class);
        assertNull(Host.alarmFor(UserEntityUploadService.class));
    }
}
