/*
 * Reloads the application's configuration when the application is active, then always books its
 * own next run through Scheduler at the default delay, so it keeps repeating even while the
 * application is inactive.
 */
package com.zenmebex.android.services;

import android.content.Intent;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.util.Log;

public class AppConfigurationSyncService extends LocalService {
    public static final String SERVICE_ID = "com.anaplan.tp.confykjjbc.AppConfigurationSyncService";
    static final String LOG_TAG = AppConfigurationSyncService.SERVICE_ID;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getGDApplication().isApplicationActive()) {
            Log.i(LOG_TAG, "Starting synchronization of " + AppConfiguration.class + "...");
            getGDApplication().reloadConfiguration();
        }
        // Scheduling happens on every start, whether or not a reload took place; the alarm it sets
        // replaces any earlier one for this service.
        Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
        return START_NOT_STICKY;
    }
}
