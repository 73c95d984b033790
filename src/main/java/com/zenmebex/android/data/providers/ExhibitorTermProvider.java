/*
 * Serves the exhibitors_terms link table for a gathering. After each change it also notifies that
 * gathering's exhibitor collection URI, so that cursors whose category columns are computed from
 * this table are told to re-query.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.ExhibitorTermProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_terms", 1);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        getContentResolver().notifyChange(ExhibitorProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors_terms";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + ExhibitorTermProvider.AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_terms");
    }
}
