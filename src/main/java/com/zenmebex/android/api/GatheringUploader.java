/*
 * For one gathering, reads every row of each of five fixed tables from its database, turns each
 * row into a JSON object keyed by column name with values typed by SQLite storage class, and POSTs
 * the table's rows as one JSON array. Each table is handled on its own: a failure to build or send
 * one table is logged and the loop goes on to the next. The rows are left in the database after
 * sending.
 */
package com.zenmebex.android.api;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.zenmebex.android.data.GatheringDatabase;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Uploads what the user made in one gathering: the rows of each user table, as a JSON array
 * POSTed to gatherings/{id}/{table}. Empty tables are not sent.
 */
public class GatheringUploader {
    static final String LOG_TAG = "com.anaplan.tp.confykjjbc.GatheringUploader";
    /**
     * Sent in this order; each name also becomes the last segment of its upload path.
     */
    static final String[] USER_TABLES = { "favorite_resources", "likes", "personal_events", "event_survey_answers", "event_survey_responses" };

    final Context context;
    final Resources resources;
    final Gathering gathering;

    public GatheringUploader(Context context, Resources resources, Gathering gathering) {
        this.context = context;
        this.resources = resources;
        this.gathering = gathering;
    }

    public void upload() {
        // The database is shared with the providers through GatheringDatabase, so only the cursors
        // are closed here.
        SQLiteDatabase db = GatheringDatabase.open(context, gathering.getId());
        for (String table : USER_TABLES) {
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
                JSONArray rows = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.put(cursor.getColumnName(i), value(cursor, i));
                    }
                    rows.put(row);
                }
                // An empty table sends nothing, e.g. no likes means no request to
                // gatherings/{id}/likes.
                if (rows.length() > 0) {
                    post("gatherings/" + gathering.getId() + "/" + table, rows);
                }
            } catch (IOException | JSONException e) {
                Log.i(LOG_TAG, "Could not upload " + table + " of gathering " + gathering.getId() + ": " + e);
            }
        }
    }

    void post(String path, JSONArray rows) throws IOException {
        HttpURLConnection connection = Api.open(resources, path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code completes the exchange; the code is only logged and does
        // not throw.
        Log.i(LOG_TAG, "Uploaded " + path + ": " + connection.getResponseCode());
    }

    /**
     * NULL becomes JSONObject.NULL because putting a Java null would drop the key; integers become
     * longs and floats doubles, and every other type is read with getString.
     */
    static Object value(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            default:
                return cursor.getString(column);
        }
    }
}
