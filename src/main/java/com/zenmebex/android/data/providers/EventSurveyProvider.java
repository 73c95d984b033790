/*
 * Serves the events_surveys link table for a gathering, both as a whole and by row id. Any change
 * made through this provider is signalled on its own URI by the base class. It is also signalled
 * on the gathering's event collection URI, so that observers of the event list are told to
 * re-query.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public final class EventSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.EventSurveyProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "events_surveys";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + EventSurveyProvider.AUTHORITY + "/gatherings/" + gatheringId + "/events_surveys");
    }
}
