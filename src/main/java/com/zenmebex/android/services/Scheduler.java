/*
 * Starts services later through one-shot AlarmManager alarms. Every overload ends in the time-unit
 * version, which builds the target time from the current clock plus the delay. It also records the
 * delay as an extra on the intent.
 */
package com.zenmebex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.zenmebex.android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Scheduler {
    public static int DEFAULT_DELAY_MINUTES = 10;
    static final String LOG_TAG = "com.anaplan.tp.confykjjbc.Scheduler";

    public static void cancelExecution(Context context, Class<? extends Service> service) {
        // Alarms are matched by the intent's component and request code, not by its extras, so
        // this cancels whatever alarm scheduleExecution set for the same service class.
        PendingIntent intent = PendingIntent.getService(context, 0, new Intent(context, service), PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
    }

    public static void scheduleExecution(Context context, Class<? extends Service> service) {
        // An empty bundle has no "minutes" key, so the run is booked at DEFAULT_DELAY_MINUTES, ten
        // minutes unless the public static field is changed.
        scheduleExecution(context, service, new Bundle(0));
    }

    public static void scheduleExecution(Context context, Class<? extends Service> service, Bundle config) {
        // A bundle holding minutes=5 schedules the run five minutes from now; without the key the
        // default is used.
        scheduleExecution(context, service, config.getInt("minutes", DEFAULT_DELAY_MINUTES), TimeUnit.MINUTES);
    }

    public static void scheduleExecution(Context context, Class<? extends Service> service, int delay, TimeUnit unit) {
        Intent intent = new Intent(context, service);
        Calendar now = Calendar.getInstance();
        // Only SECONDS is told apart; every other unit is read as minutes, so a delay of 2 with
        // HOURS schedules two minutes ahead.
        if (unit == TimeUnit.SECONDS) {
            intent.putExtra("seconds", delay);
            now.add(Calendar.SECOND, delay);
        } else {
            intent.putExtra("minutes", delay);
            now.add(Calendar.MINUTE, delay);
        }
        // Request code 0 and the same component give one pending alarm per service class, so each
        // call replaces the previous alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, now.getTimeInMillis(), pendingIntent);
        Log.i(LOG_TAG, "Scheduled " + service + " to run at " + DateFormat.getTimeFormat(context).format(now.getTime()));
    }
}
