/*
 * Runs GatheringSyncService for one gathering against a local HTTP server, then checks the
 * provider rows, the ETag store, the last sync date and the start and stop broadcasts. A receiver
 * registered in setUp records every broadcast action. sync() starts the service, runs it and waits
 * for it, so each assertion sees a finished run.
 */
package com.zenmebex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Application;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.util.BroadcastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GatheringSyncServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
    final Application app = (Application) RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final List<String> actions = new ArrayList<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };
    HttpServer server;

    @Before
    public void setUp() {
        // Clears the starts left by application startup, so only this test's sync runs.
        shadowOf(app).clearStartedServices();
        IntentFilter filter = new IntentFilter(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(app, receiver, filter);
    }

    @After
    public void tearDown() {
        BroadcastUtils.unregisterLocalBroadcastReceiver(app, receiver);
        // Each test assigns server before it syncs.
        server.stop(0);
    }

    void sync(Gathering gathering) throws Exception {
        GatheringSyncService.execute(app, gathering);
        host.runStartedServices();
        host.awaitServices();
    }

    int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void loadsListedUnloadsUnusedBroadcastsOnceThenUnchangedFilesChangeNothing() throws Exception {
        server = Host.serve(new File("stubs/gatheringapi/sample"));
        Gathering gathering = app.getAppConfiguration().getGatherings().get(0);
        ContentValues row = new ContentValues();
        row.put("name", "Old stand");
        // A stale exhibitor row and ETag are seeded for a resource the sample does not list, so
        // the sync should remove both.
        app.getContentResolver().insert(ExhibitorProvider.getContentUri(1), row);
        gathering.getETagStore().put("exhibitors", "\"old\"");

        sync(gathering);

        assertEquals(3, count(EventProvider.getContentUri(1)));
        assertEquals(0, count(ExhibitorProvider.getContentUri(1)));
        // The unused resource's ETag is removed with its rows, while the loaded events get one.
        assertNull(gathering.getETagStore().get("exhibitors"));
        assertNotNull(gathering.getETagStore().get("events"));
        // One run broadcasts exactly one start and one stop.
        assertEquals(List.of(GatheringSyncService.ACTION_START, GatheringSyncService.ACTION_STOP), actions);
        assertNotNull(gathering.getLastSyncDate());

        // A second run gets 304s, so a row changed locally stays changed.
        row.put("name", "Renamed");
        app.getContentResolver().update(EventProvider.getContentUri(1), row, "_id = 1", null);
        sync(gathering);
        try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(EventProvider.getContentUri(1), "1"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Renamed", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        // The second run still broadcasts its own start and stop, for four in all.
        assertEquals(4, actions.size());
    }

    @Test
    public void inaccessibleOrUnknownGatheringSyncsNothing() throws Exception {
        // Gathering 12 is inaccessible but has an events file, so any sync of it would show up as
        // rows.
        Files.writeString(tmp.newFile("app_configuration.json").toPath(), "{\"gatherings\": [{\"id\": 12, \"accessible\": false, \"resources\": [\"events\"]}]}");
        tmp.newFolder("gatherings", "12");
        Files.writeString(tmp.newFile("gatherings/12/events.json").toPath(), "[{\"_id\": 1, \"name\": \"Hidden\"}]");
        server = Host.serve(tmp.getRoot());
        AppConfiguration before = app.getAppConfiguration();
        app.reloadConfiguration();
        // reloadConfiguration replaces the configuration object, so waiting for a new instance
        // waits for the reload to finish.
        Host.waitFor(() -> app.getAppConfiguration() != before);
        Gathering inaccessible = app.getAppConfiguration().getGatherings().get(0);

        GatheringSyncService.execute(app, inaccessible);
        // No gathering has id 999, so this start must do nothing.
        app.startService(new Intent(app, GatheringSyncService.class).putExtra("gathering_id", 999L));
        host.runStartedServices();
        host.awaitServices();

        assertEquals(0, count(EventProvider.getContentUri(12)));
        assertNull(inaccessible.getLastSyncDate());
        // No start or stop was broadcast, so neither run counted as a sync.
        assertTrue(actions.isEmpty());
    }
}
