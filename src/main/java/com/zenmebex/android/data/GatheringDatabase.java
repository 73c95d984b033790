/*
 * Keeps one open database per gathering id in a static map, opening the file gathering_{id}.db
 * under the app's database directory the first time an id is asked for and running every statement
 * of the schema resource on it. Later calls for the same id return the same open handle, and
 * nothing here closes one. The method is synchronized so two threads cannot open the same file
 * twice.
 */
package com.zenmebex.android.data;

import android.content.Context;

import com.zenmebex.android.R;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the one database of each gathering, made with the schema in res/raw/schema.sql on first
 * open. The providers and the uploader share the open database.
 */
public class GatheringDatabase {
    static final Map<Long, SQLiteDatabase> databases = new HashMap<>();

    public static synchronized SQLiteDatabase open(Context context, long gatheringId) {
        SQLiteDatabase database = databases.get(gatheringId);
        if (database == null) {
            File file = context.getDatabasePath("gathering_" + gatheringId + ".db");
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, "", null);
            try (InputStream schema = context.getResources().openRawResource(R.raw.schema)) {
                // Splits the schema on every semicolon and skips blank pieces such as the one
                // after the last statement; the schema runs on every first open in a process, so
                // its statements must be able to run again on an existing database.
                for (String statement : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!statement.trim().isEmpty()) {
                        database.execSQL(statement);
                    }
                }
            } catch (IOException e) {
                // Thrown before the database is put in the map, so the next call opens it again.
                throw new IllegalStateException("Cannot read the schema", e);
            }
            databases.put(gatheringId, database);
        }
        return database;
    }
}
