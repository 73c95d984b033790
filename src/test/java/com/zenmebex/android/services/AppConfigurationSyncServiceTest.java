/*
 * Tests AppConfigurationSyncService against a configuration served from a temporary folder, where
 * gatherings 41 and 42 are accessible and 43 is not. When the app is inactive, the service only
 * schedules its next run ten minutes ahead. When an activity is up, it reloads and stores the
 * configuration and starts one GatheringSyncService per accessible gathering.
 */
package com.zenmebex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Application;
import com.zenmebex.android.EventsActivity;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppConfigurationSyncServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
    final Application app = (Application) RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final File stored = new File(app.getFilesDir(), "app_configuration.json");
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        Files.writeString(tmp.newFile("app_configuration.json").toPath(), "{\"gatherings\": [{\"id\": 41, \"accessible\": true},"
                + " {\"id\": 42, \"accessible\": true}, {\"id\": 43, \"accessible\": false}]}");
        server = Host.serve(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Starts it as Application.onCreate does, without the other starts queued so far.
    void startService() throws Exception {
        // Earlier starts, such as those from application startup, are dropped, so
        // runStartedServices runs only this service.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, AppConfigurationSyncService.class));
        host.runStartedServices();
    }

    @Test
    public void inactiveAppDoesNotReloadButReschedules() throws Exception {
        AppConfiguration before = app.getAppConfiguration();
        long now = System.currentTimeMillis();
        startService();
        // The pause gives any background reload time to happen, so the checks below can see that
        // none did.
        Thread.sleep(300);
        Host.waitFor(() -> true);

        assertSame(before, app.getAppConfiguration());
        assertFalse(stored.exists());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        // The next run is due ten minutes after the start, with two seconds of slack for timing.
        assertEquals(now + 10 * 60_000, Host.alarmFor(AppConfigurationSyncService.class).getTriggerAtMs(), 2_000);
    }

    @Test
    public void activeAppReloadsAndSyncsEachAccessibleGathering() throws Exception {
        host.bindSyncService();
        // A set-up EventsActivity is what makes isApplicationActive true here.
        Robolectric.buildActivity(EventsActivity.class).setup();
        assertTrue(app.isApplicationActive());
        startService();

        List<Long> synced = new ArrayList<>();
        Host.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Any other service started records -1, so an unexpected start makes the list
                // comparison fail.
                synced.add(intent.getComponent().getClassName().endsWith("GatheringSyncService") ? intent.getLongExtra("gathering_id", -1) : -1);
            }
            return synced.size() >= 2;
        });

        // Gathering 43 is not synced, because it is inaccessible, yet the next line shows it is
        // still kept in the configuration.
        assertEquals(List.of(41L, 42L), synced);
        assertEquals(List.of(41L, 42L, 43L), app.getAppConfiguration().getGatherings().stream().map(Gathering::getId).collect(Collectors.toList()));
        assertTrue(stored.exists());
    }
}
