/*
 * Serves a read-only cursor of a gathering's scheduled items: events that are favorited and not
 * removed, or that are assigned, together with non-removed personal events and all meetings.
 * Callers request event-shaped columns. queryCollection rewrites each requested column into a
 * matching column for the personal-event half and for the meeting half, using NULL where those
 * tables have no equivalent. It then hands the event query and both halves to unionQuery on the
 * gathering's database. The tabs URI runs the same collection query with DISTINCT set. Insert,
 * bulk insert, update and delete all throw UnsupportedOperationException.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.data.UnionQueryExecution;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEventProvider extends AbstractProvider {

    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.ScheduledEventProvider";

    /**
     * Match code for the tabs URI, checked in query() to turn on DISTINCT before building the
     * union.
     */
    private static final int TABS = 3;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is the plain collection URI and takes the superclass query path.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events/tabs", TABS);
    }

    public static Uri getContentUri(long gatheringId) {
        // The gathering id sits in the segment matched by "#"; the same request URI is later
        // passed to getGatheringId to pick the database.
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/scheduled_events");
    }

    public static Uri getTabContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/scheduled_events/tabs");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        // Tabs requests skip the superclass path and go straight to queryCollection with DISTINCT,
        // so identical rows coming from the different sources appear only once.
        if (execution.getUriMatch() == TABS) {
            execution.setDistinct(true);
            return queryCollection(execution);
        }

        return super.query(execution);
    }

    @Override
    Cursor queryCollection(QueryExecution execution) {
        execution.appendFrom("events");
        // An event that is both favorited and assigned still yields one row, because the condition
        // filters rows of events rather than joining the two lookups.
        execution.appendWhere("events._id IN (SELECT entity_id FROM favorite_resources WHERE kind = 'event' AND removed_at IS NULL) OR events._id IN (SELECT event_id FROM assigned_events)");

        // Map each event column onto its counterpart for the personal events and meetings halves of the union
        List<String> leftProjection = new ArrayList<>();
        List<String> rightProjection = new ArrayList<>();
        // Both lists grow by exactly one entry per requested column, in request order, because the
        // union lines up columns by position. For example, "'event' AS kind" becomes
        // "'personal_event' AS kind" on the left and "'meeting' AS kind" on the right, so each
        // row's kind shows its source. The case labels must match the caller's projection text
        // character for character to be rewritten.
        for (String projection : execution.getProjection()) {
            switch (projection) {
                case "events._id AS _id":
                    leftProjection.add("_id");
                    rightProjection.add("_id");
                    break;
                case "events.name AS name":
                    leftProjection.add("name");
                    rightProjection.add("name");
                    break;
                case "time_zone_abbreviation":
                    leftProjection.add("NULL AS time_zone_abbreviation");
                    rightProjection.add("NULL AS time_zone_abbreviation");
                    break;
                case "'event' AS kind":
                    leftProjection.add("'personal_event' AS kind");
                    rightProjection.add("'meeting' AS kind");
                    break;
                case "breakout":
                    leftProjection.add("NULL AS breakout");
                    rightProjection.add("NULL AS breakout");
                    break;
                case "event_type":
                    leftProjection.add("NULL AS event_type");
                    rightProjection.add("NULL AS event_type");
                    break;
                // These subqueries refer to events._id, which does not exist in personal_events or
                // meetings, so both halves get NULL under the same alias.
                case "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS listable_category_terms":
                    leftProjection.add("NULL AS listable_category_terms");
                    rightProjection.add("NULL AS listable_category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_color, ',') FROM (SELECT terms.color as term_color FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS colored_category_terms":
                    leftProjection.add("NULL AS colored_category_terms");
                    rightProjection.add("NULL AS colored_category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS category_terms":
                    leftProjection.add("NULL AS category_terms");
                    rightProjection.add("NULL AS category_terms");
                    break;
                case "approximated AS hide_times":
                    leftProjection.add("NULL AS hide_times");
                    rightProjection.add("NULL AS hide_times");
                    break;
                case "(SELECT '[' || IFNULL(GROUP_CONCAT(object, ','), '') || ']' FROM (SELECT JSON_OBJECT('full_name', full_name, 'organization', organization, 'photo_url', photo_url) AS object FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE events_speakers.event_id = events._id ORDER BY events_speakers.position)) AS speakers_json":
                    leftProjection.add("NULL AS speakers_json");
                    rightProjection.add("NULL AS speakers_json");
                    break;
                case "container_id":
                    leftProjection.add("NULL AS container_id");
                    rightProjection.add("NULL AS container_id");
                    break;
                case "events.position AS position":
                    leftProjection.add("NULL AS position");
                    rightProjection.add("NULL AS position");
                    break;
                // Location is the one computed column that the meeting half fills from its own
                // location_id; personal events get NULL.
                case "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name":
                    leftProjection.add("NULL AS location_name");
                    rightProjection.add("(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name");
                    break;
                // Any unlisted column is copied verbatim into both halves, so personal_events and
                // meetings each need a column of that name for the query to build.
                default:
                    leftProjection.add(projection);
                    rightProjection.add(projection);
            }
        }

        // Each half is built from the parent execution but with its own projection, so only the
        // selected columns differ between the parts.
        QueryExecution personalEventsExecution = new UnionQueryExecution(execution, leftProjection.toArray(new String[leftProjection.size()]));
        personalEventsExecution.appendFrom("personal_events");
        // Only personal events without a removal time are kept; the meeting half adds no filter of
        // its own.
        personalEventsExecution.appendWhere("removed_at IS NULL");

        QueryExecution meetingsExecution = new UnionQueryExecution(execution, rightProjection.toArray(new String[rightProjection.size()]));
        meetingsExecution.appendFrom("meetings");

        Cursor cursor = execution.unionQuery(getDatabase(getGatheringId(execution.getUri())), personalEventsExecution.buildQuery(), meetingsExecution.buildQuery());
        // Observers registered on the request URI are refreshed when a change is notified for it.
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    String getPrimaryTableName() {
        // No single table backs this provider, because queryCollection names its own tables.
        return null;
    }

    /**
     * The two constants match the plain aliases produced for "events._id AS _id" and "events.name
     * AS name" in both union halves.
     */
    public interface Columns extends EventProvider.Columns {
        String _ID = "_id";
        String NAME = "name";
    }

}
