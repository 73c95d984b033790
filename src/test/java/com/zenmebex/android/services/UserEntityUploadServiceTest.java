/*
 * Runs one upload pass end to end against the local HTTP API. The configuration lists gathering 51
 * as accessible and 52 as not, and both local databases hold the same user rows. The test checks
 * that only 51's rows reach the server and that the service sets its next run ten minutes out.
 */
package com.zenmebex.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Application;
import com.zenmebex.android.data.GatheringDatabase;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserEntityUploadServiceTest {
    /**
     * Serves as the API's data folder, and POSTed uploads land here as files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
    final Application app = (Application) RuntimeEnvironment.getApplication();
    final Host host = new Host();

    JSONArray uploaded(String table) throws Exception {
        // The API stores a POST to /gatherings/51/<table> at this path.
        return new JSONArray(Files.readString(new File(tmp.getRoot(), "gatherings/51/" + table + ".json").toPath()));
    }

    @Test
    public void uploadsUserRowsOfAccessibleGatheringsAndReschedules() throws Exception {
        Files.writeString(tmp.newFile("app_configuration.json").toPath(),
                "{\"gatherings\": [{\"id\": 51, \"accessible\": true}, {\"id\": 52, \"accessible\": false}]}");
        // Listens on api_base_url's port. It is stopped in finally so the port is free for the
        // next test.
        HttpServer server = Host.serve(tmp.getRoot());
        try {
            app.reloadConfiguration();
            // The onCreate starts, then the reload's sync of 51, which is left out.
            Host.waitFor(() -> shadowOf(app).getAllStartedServices().size() == 3);
            // Cleared so runStartedServices below runs only the starts that execute queues.
            shadowOf(app).clearStartedServices();
            // Identical rows go into both databases, so a missing 52 folder shows filtering by
            // accessibility, not empty data.
            for (long id : new long[] { 51, 52 }) {
                SQLiteDatabase db = GatheringDatabase.open(app, id);
                ContentValues favorite = new ContentValues();
                favorite.put("entity_id", 7);
                favorite.put("kind", "event");
                db.insert("favorite_resources", null, favorite);
                ContentValues answer = new ContentValues();
                answer.put("id", 3);
                answer.put("answer", "Yes");
                db.insert("event_survey_answers", null, answer);
            }
            long now = System.currentTimeMillis();

            // Order matters: execute only queues a start, runStartedServices runs it, and
            // awaitServices waits for the upload threads.
            UserEntityUploadService.execute(app);
            host.runStartedServices();
            host.awaitServices();

            assertEquals(7, uploaded("favorite_resources").getJSONObject(0).getLong("entity_id"));
            assertEquals("Yes", uploaded("event_survey_answers").getJSONObject(0).getString("answer"));
            assertFalse(new File(tmp.getRoot(), "gatherings/52").exists());
            assertEquals(now + 10 * 60_000, Host.alarmFor(UserEntityUploadService.class).getTriggerAtMs(), 2_000);
        } finally {
            server.stop(0);
        }
    }
}
