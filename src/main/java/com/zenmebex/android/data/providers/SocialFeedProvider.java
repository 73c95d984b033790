/*
 * Exposes social_feed rows for a single owner, addressed by a URI that carries the gathering id, a
 * plural owner type and a numeric owner id. For that URI, prepareQuery and delete both turn the
 * last two path segments into filters on owner_type and owner_id. Delete also adds any selection
 * the caller supplies, and any other URI makes it throw IllegalArgumentException.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class SocialFeedProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SocialFeedProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Example: "gatherings/5/social_feed/posts/9" matches code 1; segment 3 is "posts" and the
        // last segment is "9".
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_feed/*/#", 1);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    /**
     * The owner type is appended as given, so callers pass the plural form that prepareQuery and
     * delete later trim.
     */
    public static Uri getContentUri(long gatheringId, String ownerType, long ownerId) {
        return ContentUris.appendId(
                Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_feed")
                        .buildUpon()
                        .appendPath(ownerType), ownerId
        ).build();
    }

    @Override
    String getPrimaryTableName() {
        return "social_feed";
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);

        if (query.getUriMatch() == 1) {
            String ownerId = query.getUri().getLastPathSegment();
            // The path segment is the plural owner type; strip the trailing "s"
            String ownerType = query.getUri().getPathSegments().get(3);
            // Drops exactly one trailing character whatever it is, so "posts" becomes "post".
            ownerType = ownerType.substring(0, ownerType.length() - 1);
            query.appendWhere(getPrimaryTableName() + ".owner_type = " + DatabaseUtils.sqlEscapeString(ownerType));
            // The "#" pattern in the matcher guarantees the last segment is numeric for this match
            // code.
            query.appendWhere(getPrimaryTableName() + ".owner_id = '" + ownerId + "'");
        }
    }

    @Override
    int delete(int match, Uri uri, String where, String[] args) {
        switch (match) {
            case 1:
                String ownerId = uri.getLastPathSegment();
                String ownerType = uri.getPathSegments().get(3);
                ownerType = ownerType.substring(0, ownerType.length() - 1);
                String selection = getPrimaryTableName() + ".owner_type = " + DatabaseUtils.sqlEscapeString(ownerType);
                selection += " AND " + getPrimaryTableName() + ".owner_id = '" + ownerId + "'";
                if(!TextUtils.isEmpty(where)) {
                    // Parentheses keep an OR inside the caller's where from bypassing the owner
                    // filters.
                    selection += " AND (" + where + ")";
                }
                return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), selection, args);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

}
