/*
 * Shared helpers for provider tests: each instance takes a fresh gathering id and writes and reads
 * through the app's ContentResolver. put and row turn comma-separated text into ContentValues, sql
 * runs raw statements on that gathering's database, rows flattens a cursor into strings, and
 * notifiedBy reports which URIs a write notified.
 */
package com.zenmebex.android.data.providers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.GatheringDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** GatheringDatabase keeps its databases open across tests, so each test has a gathering of its own. */
abstract class ProviderTestBase {
    /**
     * Static, so ids keep rising across every test class in the JVM, and no gathering's database
     * is shared.
     */
    static long nextGathering = 9000;
    final long g = nextGathering++;
    final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /** Comma-separated columns and values; an empty value is NULL. */
    static ContentValues row(String columns, String values) {
        ContentValues row = new ContentValues();
        // The -1 limit keeps trailing empty cells, so "2," splits into two cells and the second
        // becomes NULL.
        String[] names = columns.split(","), cells = values.split(",", -1);
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], cells[i].isEmpty() ? null : cells[i]);
        }
        return row;
    }

    int put(Uri uri, String columns, String... rows) {
        // Returns bulkInsert's count of rows inserted.
        return cr.bulkInsert(uri, Arrays.stream(rows).map(values -> row(columns, values)).toArray(ContentValues[]::new));
    }

    void sql(String... statements) {
        for (String statement : statements) {
            GatheringDatabase.open(RuntimeEnvironment.getApplication(), g).execSQL(statement);
        }
    }

    List<String> rows(Uri uri, String sort, String... projection) {
        return rows(uri, null, null, sort, projection);
    }

    /** Each row as its values joined with ";". */
    List<String> rows(Uri uri, String where, String[] args, String sort, String... projection) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = cr.query(uri, projection, where, args, sort)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // getString gives null for NULL, and String.join writes it as "null", which is
                    // why the expected rows contain that word.
                    row[i] = cursor.getString(i);
                }
                rows.add(String.join(";", row));
            }
        }
        return rows;
    }

    List<Uri> notifiedBy(Runnable write) {
        // Counting the notifications first lets the result skip every notification from earlier
        // writes.
        int before = shadowOf(cr).getNotifiedUris().size();
        write.run();
        return shadowOf(cr).getNotifiedUris().stream().skip(before).map(n -> n.uri).collect(Collectors.toList());
    }
}
