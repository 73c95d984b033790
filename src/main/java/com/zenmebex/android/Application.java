/*
 * Loads the app configuration at process start, from the copy saved by the last successful reload
 * if there is one and otherwise from the bundled raw resource, then starts the configuration sync
 * service and the user entity upload. reloadConfiguration replaces the configuration on a
 * background thread and then starts a sync of every accessible gathering; the field is volatile so
 * readers on other threads see the swap. It also registers for activity lifecycle callbacks and
 * counts started activities, so isApplicationActive is true while any activity is between onStart
 * and onStop.
 */
package com.zenmebex.android;

import android.content.Intent;
import android.os.Bundle;

import com.zenmebex.android.api.Api;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.util.Log;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Holds the app configuration (the one last reloaded from the API, else the one shipped in
 * res/raw) and counts the started activities: the app is active while one is started.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {
    static final String LOG_TAG = "com.anaplan.tp.confykjjbc.Application";

    volatile AppConfiguration appConfiguration;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; e.g. A starts (1), B starts
     * over it (2), A stops (1), so the app stays active across the switch.
     */
    int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        File stored = getStoredConfiguration();
        // A stored file wins over the raw resource, so the last reloaded configuration survives
        // restarts; try-with-resources closes whichever stream was opened.
        try (InputStream in = stored.exists() ? new FileInputStream(stored) : getResources().openRawResource(R.raw.app_configuration)) {
            appConfiguration = new AppConfiguration(this, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // The app cannot run without a configuration, so a broken file or resource ends
            // startup instead of leaving appConfiguration null.
            throw new IllegalStateException("Cannot read the app configuration", e);
        }
        // Both services reschedule themselves from here on.
        startService(new Intent(this, AppConfigurationSyncService.class));
        UserEntityUploadService.execute(this);
    }

    File getStoredConfiguration() {
        return new File(getFilesDir(), "app_configuration.json");
    }

    public boolean isApplicationActive() {
        return startedActivities > 0;
    }

    /**
     * Off the main thread: fetches the configuration, stores it, swaps it in, then syncs each
     * accessible gathering.
     */
    public void reloadConfiguration() {
        new Thread(() -> {
            try {
                String json = Api.read(Api.open(getResources(), "app_configuration"));
                AppConfiguration configuration = new AppConfiguration(this, json);
                // Parsed before it is written, so malformed JSON throws before the stored copy or
                // the field is touched and the previous configuration stays.
                Files.write(getStoredConfiguration().toPath(), json.getBytes(StandardCharsets.UTF_8));
                appConfiguration = configuration;
                for (Gathering gathering : configuration.getGatherings()) {
                    if (gathering.isAccessible()) {
                        GatheringSyncService.execute(this, gathering);
                    }
                }
            } catch (IOException | JSONException e) {
                // Failures are only logged, and the configuration in memory stays as it was.
                Log.i(LOG_TAG, "Could not reload the app configuration: " + e);
            }
        }).start();
    }

    /**
     * The gathering whose id is the gathering_id extra; null when it is absent or unknown.
     */
    public Gathering getGathering(Bundle extras) {
        // -1 stands for a missing bundle or extra; it finds a gathering only if one has that id.
        long id = extras == null ? -1 : extras.getLong("gathering_id", -1);
        for (Gathering gathering : appConfiguration.getGatherings()) {
            if (gathering.getId() == id) {
                return gathering;
            }
        }
        return null;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    @Override
    public void onActivityStarted(android.app.Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(android.app.Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(android.app.Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(android.app.Activity activity) {
    }

    @Override
    public void onActivityPaused(android.app.Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(android.app.Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(android.app.Activity activity) {
    }
}
