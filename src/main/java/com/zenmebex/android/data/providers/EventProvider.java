/*
 * Serves a gathering's events, and the speakers and surveys linked to one event, as cursors read
 * from that gathering's database, with every URI carrying the gathering id as its second path
 * segment. The query method dispatches on the matcher code. The speaker and survey routes join
 * through a link table and sort by its position. The limit route copies the trailing number into
 * the execution and then runs the normal collection query. Every other code goes to the base
 * provider. The static URI builders produce URIs in the same shapes that the matcher registers.
 * The Columns strings are projection expressions, several of them correlated subqueries against
 * events._id.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class EventProvider extends AbstractProvider {
    /**
     * The matcher is filled from this value once, when the class is initialised, so a value
     * assigned later would be used by the URI builders but not by the matcher, and the built URIs
     * would no longer match.
     */
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.EventProvider";

    /**
     * The literal codes 1 (event collection) and 2 (single event) are registered without constants
     * and fall to the default branch of query. These three codes must stay distinct from those
     * two.
     */
    public static final int EVENT_SPEAKERS = 3;
    public static final int EVENT_SURVEYS = 4;
    public static final int COLLECTION_LIMIT = 5;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A URI built by getContentUri(7, 20) reads gatherings/7/events/limit/20 and matches here.
        // It cannot be confused with gatherings/#/events/#, because "limit" is not a digit string.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/limit/#", COLLECTION_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", 2);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/speakers", EVENT_SPEAKERS);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/surveys", EVENT_SURVEYS);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        // Codes 3 and 4 are answered entirely by this class. Code 5 only adjusts the execution
        // before using the collection query, and any other code is passed to the base provider
        // unchanged.
        switch (execution.getUriMatch()) {
            case EVENT_SPEAKERS:
                return queryEventSpeakers(execution);
            case EVENT_SURVEYS:
                return queryEventSurveys(execution);
            case COLLECTION_LIMIT:
                // The last path segment holds the requested row limit
                execution.setLimit(execution.getUri().getLastPathSegment());
                // The limit is passed as the raw string from the URI, and the collection query
                // runs with it already set on the execution.
                return queryCollection(execution);
            default:
                return super.query(execution);
        }
    }

    /**
     * For gatherings/7/events/42/speakers, the path segments are gatherings, 7, events, 42 and
     * speakers, so index 3 is the event id 42. The matcher only sends URIs here when that segment
     * is digits, and the value is placed straight into the WHERE text. Rows come from speakers
     * joined to events_speakers, sorted by the link's position. They are read from the database
     * chosen by the gathering id, and the cursor watches the request URI so that a change notified
     * on it prompts a re-query.
     */
    Cursor queryEventSpeakers(QueryExecution execution) {
        String eventId = execution.getUri().getPathSegments().get(3);

        execution.appendFrom("speakers");
        execution.appendFrom("INNER JOIN events_speakers es ON speakers._id = es.speaker_id");
        execution.appendWhere("es.event_id = " + eventId);
        execution.setSortOrder("es.position");

        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());

        return cursor;
    }

    /**
     * Mirrors the speaker query, with surveys and events_surveys in place of speakers and
     * events_speakers. Segment 3 is again the event id, the rows are ordered by the link's
     * position, and the cursor watches the request URI.
     */
    Cursor queryEventSurveys(QueryExecution execution) {
        String eventId = execution.getUri().getPathSegments().get(3);

        execution.appendFrom("surveys");
        execution.appendFrom("INNER JOIN events_surveys es ON surveys._id = es.survey_id");
        execution.appendWhere("es.event_id = " + eventId);
        execution.setSortOrder("es.position");

        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());

        return cursor;
    }

    @Override
    String getType(int uriMatch, Uri uri) {
        if (uriMatch == EVENT_SPEAKERS) {
            return "vnd.android.cursor.dir/vnd.zenmebex.speakers";
        }

        if (uriMatch == EVENT_SURVEYS) {
            return "vnd.android.cursor.dir/vnd.zenmebex.surveys";
        }

        return super.getType(uriMatch, uri);
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + EventProvider.AUTHORITY + "/gatherings/" + gatheringId + "/events");
    }

    public static Uri getContentUri(long gatheringId, int limit) {
        // Builds the code 5 form. A limit of 20 with gathering 7 gives
        // gatherings/7/events/limit/20, and query then reads "20" back as the limit.
        return Uri.parse("content://" + EventProvider.AUTHORITY + "/gatherings/" + gatheringId + "/events/limit/" + limit);
    }

    public static Uri getContentUri(long gatheringId, long entryId) {
        // Appends the entry id to the collection URI, giving the code 2 shape
        // gatherings/7/events/42.
        return ContentUris.withAppendedId(getContentUri(gatheringId), entryId);
    }

    public static Uri getSpeakersUri(long gatheringId, long eventId) {
        // Builds on the single-event URI, so getSpeakersUri(7, 42) gives
        // gatherings/7/events/42/speakers, which is code 3.
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("speakers").build();
    }

    public static Uri getSurveysUri(long gatheringId, long eventId) {
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("surveys").build();
    }

    /**
     * These are projection expressions rather than bare column names. Several are qualified with
     * events. and aliased, so that a projection joined with other tables still yields plain result
     * names such as _id, name and position.
     */
    public interface Columns extends BaseColumns {
        String _ID = "events._id AS _id";
        String APPROXIMATED = "approximated";
        String BREAKOUT = "breakout";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_ENDS_AT = "check_in_ends_at";
        String CHECK_IN_STARTS_AT = "check_in_starts_at";
        String CHECK_IN_TYPE = "check_in_type";
        String CONTAINER_ID = "container_id";
        String CREDITS = "credits";
        String DAY = "day";
        String DAY_TIME = "day_time";
        String DESCRIPTION = "description";
        String ENDS_AT = "ends_at";
        String END_TIME = "end_time";
        String EVENT_TYPE = "event_type";
        /**
         * Yields 1 when an unremoved favorite row exists for this event, and NULL otherwise. It is
         * never 0.
         */
        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = events._id AND fr.kind = 'event' " +
                              "AND fr.removed_at IS NULL) AS favorite";
        String HEADER_IMAGE_LINK = "header_image_link";
        String HEADER_IMAGE_URL = "header_image_url";
        /**
         * Exposes the approximated flag a second time, under the name hide_times.
         */
        String HIDE_TIMES = "approximated AS hide_times";
        String KIND = "'event' AS kind";
        String LOCATION_ID = "location_id";
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_url";
        /**
         * Yields 1 when the event's location has a map_id above 0 or a non-null address. It is
         * NULL when neither holds or when there is no location.
         */
        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = events.location_id " +
                              "AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
        String NAME = "events.name AS name";
        String POLL_LINK = "poll_link";
        String POLL_NAME = "poll_name";
        String POSITION = "events.position AS position";
        String REGISTRATION_REQUIRED = "registration_required";
        String SORT_ENDS_AT = "sort_ends_at";
        String SORT_STARTS_AT = "sort_starts_at";
        /**
         * Joins speaker names with '||' in link-position order. With no linked speakers,
         * GROUP_CONCAT returns NULL, so the column is NULL rather than an empty string.
         */
        String SPEAKER_NAMES = "(SELECT GROUP_CONCAT(event_speaker_name, '||') " +
                                   "FROM (SELECT event_speaker_name FROM events_speakers " +
                                       "JOIN speakers ON events_speakers.speaker_id = speakers._id " +
                                       "WHERE events_speakers.event_id = events._id " +
                                       "ORDER BY events_speakers.position)) AS speaker_names";
        /**
         * Builds a JSON array string of speaker objects in link-position order. IFNULL turns the
         * no-speaker case into "[]", and two speakers give "[{...},{...}]".
         */
        String SPEAKERS_JSON = "(SELECT '[' || IFNULL(GROUP_CONCAT(object, ','), '') || ']' " +
                                   "FROM (SELECT JSON_OBJECT('full_name', full_name, 'organization', organization, 'photo_url', photo_url) AS object " +
                                       "FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id " +
                                       "WHERE events_speakers.event_id = events._id " +
                                       "ORDER BY events_speakers.position)) AS speakers_json";
        String STARTS_AT = "starts_at";
        String START_DATE = "start_date";
        String START_TIME = "start_time";
        String TIME_ZONE_ABBREVIATION = "time_zone_abbreviation";
        /**
         * Lists the non-null term colours, comma separated and in events_terms insertion (rowid)
         * order. The result alias is colored_category_terms, which differs from the constant's
         * name.
         */
        String CATEGORY_COLOR_TERMS = "(SELECT GROUP_CONCAT(term_color, ',') FROM " +
                                          "(SELECT terms.color as term_color FROM events_terms " +
                                              "JOIN terms ON events_terms.term_id = terms._id " +
                                              "JOIN categories ON terms.category_id = categories._id " +
                                              "WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id " +
                                              "ORDER BY events_terms.rowid)) AS colored_category_terms";
        /**
         * Same shape as CATEGORY_TERMS, but it keeps terms whose category is listable rather than
         * displayable, and it returns them as listable_category_terms.
         */
        String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM " +
                                          "(SELECT terms.name AS term_name FROM events_terms " +
                                              "JOIN terms ON events_terms.term_id = terms._id " +
                                              "JOIN categories ON terms.category_id = categories._id " +
                                              "WHERE categories.listable = 1 AND events_terms.event_id = events._id " +
                                              "ORDER BY events_terms.rowid)) AS listable_category_terms";
        /**
         * Joins the names of terms in displayable categories with a bullet separator, in link
         * insertion order. It is NULL when the event has no such terms.
         */
        String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM " +
                                    "(SELECT terms.name AS term_name FROM events_terms " +
                                        "JOIN terms ON events_terms.term_id = terms._id " +
                                        "JOIN categories ON terms.category_id = categories._id " +
                                        "WHERE categories.displayable = 1 AND events_terms.event_id = events._id " +
                                        "ORDER BY events_terms.rowid)) AS category_terms";
    }
}
