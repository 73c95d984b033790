/*
 * Stores social_objects rows for each gathering and writes them with replace, so a row whose key
 * already exists is overwritten rather than rejected. A single insert returns a notified row URI,
 * or null when nothing is written. A bulk insert runs every row through one InsertHelper inside
 * one transaction. Columns supplies two alternative projections for a row's "liked" flag.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialObjectProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SocialObjectProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        // A result of zero or less means no row was written, so null is returned and
        // notifyInserted is not called.
        long id = replace(match, uri, values);
        if (id > 0) {
            return notifyInserted(match, uri, id);
        } else {
            return null;
        }
    }

    @Override
    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        // Only the collection URI accepts bulk writes; the single-item URI (code 2) falls into
        // default and throws.
        switch (match) {
            case 1:
                int count = 0;
                SQLiteDatabase db = getDatabase(getGatheringId(uri));
                DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());
                // Every row is written in one transaction: if any replace throws,
                // setTransactionSuccessful is skipped and endTransaction rolls all rows back.
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        helper.replace(value);
                    }
                    // Reached only after the loop finishes without an exception; the count is the
                    // number of values passed in.
                    count = values.length;
                    db.setTransactionSuccessful();
                } finally {
                    // Runs on success and on failure, so the transaction is always ended and the
                    // helper always closed.
                    db.endTransaction();
                    helper.close();
                }
                return count;
            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    String getPrimaryTableName() {
        return "social_objects";
    }

    public interface Columns extends BaseColumns {
        /**
         * Yields the entity_id of a non-removed like matching both the object's id and its kind,
         * so the value is non-null when liked and NULL otherwise; NOT_LIKED fills the same alias
         * with 0 when the likes lookup is not wanted.
         */
        String LIKED = "(SELECT entity_id FROM likes WHERE likes.removed_at IS NULL AND likes.entity_id = "
                + "social_objects._id AND likes.kind = social_objects.kind LIMIT 1) AS liked";
        String NOT_LIKED = "0 AS liked";
    }
}
