/*
 * Serves speakers for each gathering, plus a nested URI that lists the events a given speaker
 * appears in through events_speakers. Any change notified for a speaker URI also notifies
 * EventProvider's collection URI for the same gathering. Columns includes a computed group name
 * for sectioned lists.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SpeakerProvider extends AbstractProvider {

    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SpeakerProvider";
    public static final int SPEAKER_EVENTS = 3;
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
        // Example: "gatherings/4/speakers/12/events" matches SPEAKER_EVENTS; path segment 3 holds
        // the speaker id "12".
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#/events", SPEAKER_EVENTS);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    public static Uri getEventsUri(long gatheringId, long id) {
        return getContentUri(gatheringId, id).buildUpon()
                .appendPath("events").build();
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "speakers";
    }

    @Override
    Cursor query(QueryExecution query) {
        switch (query.getUriMatch()) {
            case SPEAKER_EVENTS:
                return querySpeakerEvents(query);
            default:
                return super.query(query);
        }
    }

    Cursor querySpeakerEvents(QueryExecution query) {
        // The "#" pattern guarantees this segment is numeric, so the concatenation below yields a
        // numeric literal.
        String speakerId = query.getUri().getPathSegments().get(3);
        query.appendFrom("events");
        // The inner join keeps only events that have a link row, and the where clause then narrows
        // those rows to this speaker.
        query.appendFrom("INNER JOIN events_speakers es ON events._id = es.event_id");
        query.appendWhere("es.speaker_id = " + speakerId);
        Cursor cursor = query.query(getDatabase(getGatheringId(query.getUri())));
        // The cursor watches the nested events URI itself.
        cursor.setNotificationUri(getContentResolver(), query.getUri());
        return cursor;
    }

    @Override
    void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        // Speaker contents often affect the event data
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    public interface Columns extends BaseColumns {
        String KIND = "kind";
        String FULL_NAME = "full_name";
        String ORGANIZATION = "organization";
        String JOB_TITLE = "job_title";
        String PHOTO_URL = "photo_url";
        String BIO = "bio";
        /**
         * Example: a speaker with last_name "smith" and no featured_position is grouped under "S",
         * while any speaker with a featured_position is grouped under 'Spotlight'.
         */
        String GROUP_NAME = "CASE WHEN featured_position IS NULL THEN upper(substr(last_name,1,1)) ELSE 'Spotlight' END AS group_name";
    }

}
