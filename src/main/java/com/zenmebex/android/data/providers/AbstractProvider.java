/*
 * Implements query, insert, bulk insert, update and delete for providers whose data live in a
 * gathering's database, leaving the URI matcher and the primary table name to subclasses. Every
 * call first matches the URI, throwing on an unknown one, reads the gathering id from the second
 * path segment and gets that gathering's database from GatheringDatabase. Each public method
 * delegates to a package method that also takes the match, which subclasses override to add
 * routes; after a change, observers of the URI are notified. Queries go through a QueryExecution
 * that prepareQuery fills before it runs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.zenmebex.android.data.GatheringDatabase;
import com.zenmebex.android.data.QueryExecution;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the gathering providers. Route 1 is the primary table's collection, route 2 one of its
 * rows by _id; subclasses add routes and hooks. Every URI holds its gathering id as the second
 * segment, and each gathering has a database of its own.
 */
public abstract class AbstractProvider extends ContentProvider {

    abstract UriMatcher getUriMatcher();

    abstract String getPrimaryTableName();

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each database is opened on first use by GatheringDatabase.
        return true;
    }

    int match(Uri uri) {
        int match = getUriMatcher().match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(new QueryExecution(uri, match(uri), projection, selection, selectionArgs, sortOrder));
    }

    Cursor query(QueryExecution execution) {
        // Route 2 keeps route 1's query and adds an _id clause, qualified with the table name so
        // it stays unambiguous once subclasses join other tables.
        if (execution.isUriMatch(2)) {
            execution.appendWhere(getPrimaryTableName() + "._id = ?", execution.getUri().getLastPathSegment());
        } else if (!execution.isUriMatch(1)) {
            throw new IllegalArgumentException("Unsupported URI for queries: " + execution.getUri());
        }
        return queryCollection(execution);
    }

    Cursor queryCollection(QueryExecution execution) {
        prepareQuery(execution);
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        // Lets a CursorLoader reload when notifyChange later fires on this URI.
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    /**
     * Adds the primary table; subclasses add their joins and clauses after it.
     */
    void prepareQuery(QueryExecution execution) {
        execution.appendFrom(getPrimaryTableName());
    }

    @Override
    public String getType(Uri uri) {
        return getType(match(uri), uri);
    }

    String getType(int uriMatch, Uri uri) {
        // E.g. a primary table named events gives vnd.android.cursor.item/vnd.zenmebex.events for
        // route 2 and the dir type for every other route.
        return (uriMatch == 2 ? "vnd.android.cursor.item/vnd.zenmebex." : "vnd.android.cursor.dir/vnd.zenmebex.") + getPrimaryTableName();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, values);
        // insert returns -1 on failure, so only a positive row id yields a URI, which appends the
        // id to the given one.
        return id > 0 ? notifyInserted(match, uri, id) : null;
    }

    long replace(int match, Uri uri, ContentValues values) {
        return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = match(uri);
        int count = bulkInsert(match, uri, values);
        // Notifies only when the count is positive, e.g. an empty array sends no change.
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    /**
     * Inserts all rows in one transaction.
     */
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase(getGatheringId(uri));
        // One transaction gives one commit instead of one per row; an exception skips
        // setTransactionSuccessful, so endTransaction rolls every insert back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(getPrimaryTableName(), null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The inserts' return values are not checked, so the count is the number of values given.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        int match = match(uri);
        int count = update(match, uri, values, where, args);
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    int update(int match, Uri uri, ContentValues values, String where, String[] args) {
        return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, where(match, where), args(match, uri, args));
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        int match = match(uri);
        int count = delete(match, uri, where, args);
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    int delete(int match, Uri uri, String where, String[] args) {
        return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where(match, where), args(match, uri, args));
    }

    /**
     * Route 2 limits the caller's where to the row whose _id ends the URI.
     */
    String where(int match, String where) {
        return match == 2 ? DatabaseUtils.concatenateWhere(where, "_id = ?") : where;
    }

    String[] args(int match, Uri uri, String[] args) {
        // The id goes after the caller's arguments, matching the clause concatenated last; e.g.
        // where "name = ?" with ["x"] on a URI ending in 5 gives (name = ?) AND (_id = ?) with
        // ["x", "5"].
        return match == 2 ? DatabaseUtils.appendSelectionArgs(args, new String[] { uri.getLastPathSegment() }) : args;
    }

    void notifyChange(int match, Uri uri) {
        // A null observer means every registered observer of the URI is told.
        getContentResolver().notifyChange(uri, null);
    }

    Uri notifyInserted(int match, Uri uri, long id) {
        notifyChange(match, uri);
        return ContentUris.withAppendedId(uri, id);
    }

    SQLiteDatabase getDatabase(long gatheringId) {
        return GatheringDatabase.open(getContext(), gatheringId);
    }

    long getGatheringId(Uri uri) {
        // E.g. path segments [x, 42, 7] give 42; a non-numeric segment throws
        // NumberFormatException and a shorter path IndexOutOfBoundsException.
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }
}
