/*
 * Serves the events_terms link table for a gathering. Each change is also announced on the
 * gathering's event collection URI, because the event category and colour columns are computed
 * from this table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventTermProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.EventTermProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_terms", 1);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        // The gathering id comes from segment 1 of the changed URI and is reused to build the
        // EventProvider collection URI for the same gathering.
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "events_terms";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + EventTermProvider.AUTHORITY + "/gatherings/" + gatheringId + "/events_terms");
    }
}
