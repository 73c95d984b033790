/*
 * Serves the events_speakers link table for a gathering. After any change it also notifies the
 * gathering's event collection URI, so that cursors on that URI, whose speaker_names and
 * speakers_json columns are computed from this table, are told to re-query.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventSpeakerProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.EventSpeakerProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_speakers", 1);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        // The base notification goes out first. The gathering id is taken from this provider's own
        // URI, which has the same gatherings/# prefix as EventProvider's URIs.
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "events_speakers";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + EventSpeakerProvider.AUTHORITY + "/gatherings/" + gatheringId + "/events_speakers");
    }
}
